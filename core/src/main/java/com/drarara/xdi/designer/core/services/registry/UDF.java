package com.drarara.xdi.designer.core.services.registry;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.emf.common.util.URI;

/**
 * A user defined function of a UDF library, called in mapping SQL by its full name
 * ("prefix.name").
 */
public class UDF {

	private final UDFKey key;

	private final String description;

	private final List<UDFParameter> parameters;

	private final List<String> productCodes;

	private final URI mdNodeSourceURI;

	/**
	 * @param mdNodeSourceURI the URI of the metadata node declaring the function
	 */
	public UDF(UDFKey key, URI mdNodeSourceURI, String description, List<UDFParameter> parameters,
			List<String> productCodes) {
		this.key = key;
		this.mdNodeSourceURI = mdNodeSourceURI;
		this.description = description;
		this.parameters = List.copyOf(parameters);
		this.productCodes = List.copyOf(productCodes);
	}

	public UDFKey getRegistrationKey() {
		return key;
	}

	public String getName() {
		return key.getName();
	}

	public String getFunctionFullName() {
		return key.getFunctionFullName();
	}

	public URI getMdNodeSourceURI() {
		return mdNodeSourceURI;
	}

	public String getDescription() {
		return description;
	}

	public List<UDFParameter> getParameters() {
		return parameters;
	}

	/** The codes of the database products the function exists for. */
	public List<String> getProductCodes() {
		return productCodes;
	}

	/** "name(p1, p2)". */
	public String getFormatedSignature() {
		return getName() + "(" + parameters.stream().map(UDFParameter::getName).collect(Collectors.joining(", ")) + ")";
	}

	/** "prefix.name(p1, p2)", as completion offers it. */
	public String getFunctionSignature() {
		return getFunctionFullName() + "("
				+ parameters.stream().map(UDFParameter::getName).collect(Collectors.joining(", ")) + ")";
	}

	/**
	 * The key of a UDF: its file, library, prefix and name.
	 */
	public static class UDFKey extends RegistryKey {

		private final String libraryName;

		private final String prefix;

		public UDFKey(String providerFileID, String libraryName, String prefix, String name) {
			super(providerFileID, libraryName + "/" + name);
			this.libraryName = libraryName;
			this.prefix = prefix;
		}

		public String getLibraryName() {
			return libraryName;
		}

		public String getPrefix() {
			return prefix;
		}

		@Override
		public String getName() {
			return super.getName().substring(libraryName.length() + 1);
		}

		/** "prefix.name", or the name alone without prefix. */
		public String getFunctionFullName() {
			return prefix == null || prefix.isEmpty() ? getName() : prefix + "." + getName();
		}
	}
}
