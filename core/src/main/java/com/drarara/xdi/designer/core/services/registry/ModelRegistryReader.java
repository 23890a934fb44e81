package com.drarara.xdi.designer.core.services.registry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

import com.torrimex.md.MdNode;
import com.torrimex.tech.Level;
import com.torrimex.tech.Tech;

/**
 * Reads the registry items a model file declares. A tech declares a {@link LevelCodeInfo} per
 * level. A metadata file declares them through nodes of these definition types (a property of a
 * node is the name of its first child node whose definition type is the property's name):
 * <ul>
 * <li>{@value #RUNTIME}: a {@link RuntimeEngine} named by the node, with properties host, port,
 * user and password, and child {@value #CONFIGURATION} nodes (named by a configuration) with
 * their own ones;</li>
 * <li>{@value #UDF_LIBRARY}: a library named by the node with a prefix property, whose child
 * {@value #UDF_FUNCTION} nodes are the functions: description property, {@value #PARAMETER} children (with
 * a description property) and {@value #PRODUCT} children (named by a product code);</li>
 * <li>{@value #PROCESS_TOOL}: a {@link ProcessToolDescriptor} named by the tool code, with
 * {@value #BIND_VARIABLE} children.</li>
 * </ul>
 */
public final class ModelRegistryReader {

	public static final String RUNTIME = "Runtime";

	public static final String CONFIGURATION = "Configuration";

	public static final String UDF_LIBRARY = "UDF Library";

	public static final String UDF_FUNCTION = "UDF";

	public static final String PARAMETER = "Parameter";

	public static final String PRODUCT = "Product";

	public static final String PROCESS_TOOL = "Process Tool";

	public static final String BIND_VARIABLE = "Bind Variable";

	private ModelRegistryReader() {
	}

	/**
	 * The items the root declares, per item class (every class of the registries has an entry).
	 */
	public static Map<Class<?>, List<Object>> read(EObject root, String fileId) {
		Map<Class<?>, List<Object>> items = new HashMap<>();
		for (Class<?> c : List.of(UDF.class, RuntimeEngine.class, LevelCodeInfo.class, ProcessToolDescriptor.class)) {
			items.put(c, new ArrayList<>());
		}
		if (root instanceof Tech) {
			for (Level level : ((Tech) root).getLevel()) {
				if (level.getName() != null) {
					items.get(LevelCodeInfo.class).add(new LevelCodeInfo(fileId, level.getName()));
				}
			}
		} else if (root instanceof MdNode) {
			readNode((MdNode) root, fileId, items);
		}
		return items;
	}

	private static void readNode(MdNode node, String fileId, Map<Class<?>, List<Object>> items) {
		if (RUNTIME.equals(node.getDefType())) {
			items.get(RuntimeEngine.class).add(readRuntime(node, fileId));
		} else if (UDF_LIBRARY.equals(node.getDefType())) {
			for (MdNode f : node.getNodes()) {
				if (UDF_FUNCTION.equals(f.getDefType())) {
					items.get(UDF.class).add(readUDF(node, f, fileId));
				}
			}
		} else if (PROCESS_TOOL.equals(node.getDefType())) {
			List<ProcessToolDescriptor.BindVariableDescriptor> vars = new ArrayList<>();
			for (MdNode v : node.getNodes()) {
				if (BIND_VARIABLE.equals(v.getDefType())) {
					vars.add(new ProcessToolDescriptor.BindVariableDescriptor(v.getName()));
				}
			}
			items.get(ProcessToolDescriptor.class).add(new ProcessToolDescriptor(fileId, node.getName(), vars));
		}
		for (MdNode child : node.getNodes()) {
			readNode(child, fileId, items);
		}
	}

	private static String property(MdNode node, String name) {
		for (MdNode child : node.getNodes()) {
			if (name.equals(child.getDefType())) {
				return child.getName();
			}
		}
		return null;
	}

	private static RuntimeEngine.Connection connection(MdNode node) {
		return new RuntimeEngine.Connection(property(node, "host"), property(node, "port"), property(node, "user"),
				property(node, "password"));
	}

	private static RuntimeEngine readRuntime(MdNode node, String fileId) {
		Map<String, RuntimeEngine.Connection> connections = new HashMap<>();
		connections.put(null, connection(node));
		for (MdNode conf : node.getNodes()) {
			if (CONFIGURATION.equals(conf.getDefType()) && conf.getName() != null) {
				connections.put(conf.getName(), connection(conf));
			}
		}
		return new RuntimeEngine(new RuntimeEngine.RuntimeEngineKey(fileId, node.getName()), connections);
	}

	private static UDF readUDF(MdNode library, MdNode function, String fileId) {
		List<UDFParameter> parameters = new ArrayList<>();
		List<String> products = new ArrayList<>();
		for (MdNode child : function.getNodes()) {
			if (PARAMETER.equals(child.getDefType())) {
				parameters.add(new UDFParameter(child.getName(), property(child, "description")));
			} else if (PRODUCT.equals(child.getDefType())) {
				products.add(child.getName());
			}
		}
		return new UDF(new UDF.UDFKey(fileId, library.getName(), property(library, "prefix"), function.getName()),
				EcoreUtil.getURI(function), property(function, "description"), parameters, products);
	}
}
