package com.torrimex.tech.provider.wizard;

import com.torrimex.md.MdNode;
import com.torrimex.md.util.MdFactoryHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class used to read and descript an external wizard
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class WizardDescriptor {
	
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class WizardPageDescriptor {
		@XmlAttribute(name="class")
		private String pageClass;
		
		@XmlAttribute(name="defType")
		private String resultDefType;
		
		/**
		 * Preset so getRefInjector() is not null when the element is absent; its XPath is then
		 * null.
		 */
		@XmlElement(name="referenceInjector")
		private WizardPageReferenceInjector refInjector = new WizardPageReferenceInjector();
		
		@XmlElementWrapper(name="options")
		private HashMap<String, String> options = new HashMap<>();
		
		/**
		 * @return the pageClass
		 */
		public String getPageClass() {
			return pageClass;
		}

		/**
		 * @return the resultDefType
		 */
		public String getResultDefType() {
			return resultDefType;
		}
		
		/**
		 * @return the options
		 */
		public HashMap<String, String> getOptions() {
			// Returns the live map, so changes by the caller alter this descriptor.
			return options;
		}
		
		/**
		 * @param pageClass the pageClass to set
		 */
		public void setPageClass(String pageClass) {
			this.pageClass = pageClass;
		}
		
		/**
		 * @param resultDefType the resultDefType to set
		 */
		public void setResultDefType(String resultDefType) {
			this.resultDefType = resultDefType;
		}
		
		/**
		 * @return the refInjector
		 */
		public WizardPageReferenceInjector getRefInjector() {
			return refInjector;
		}
		
		/**
		 * This method returns the node used to initialize the wizard
		 * If an injection node is defined, it reads the original object within the base node, copies it and return the copy
		 * If no injection node is defined, this method creates a node from the resultDefType
		 * @param baseNode
		 * @return the initialization node
		 */
		public MdNode getInitializationNode(MdNode baseNode) {
			// Any failure falls back to a new node: a null baseNode, an XPath result that is null
			// or not an MdNode, or an error while copying.
			try {
				// We try to inject the node
				return ((MdNode) baseNode.evaluateMdNode(getRefInjector().getNativeXPath4PageInput())).copy(1);
			} catch (Exception e) {
				// No injection node, so create the defined node
				e.printStackTrace();
				MdNode res = MdFactoryHelper.createMdNode(getResultDefType());
				// Only the created node is given baseNode as substitute container; the copied node
				// is returned as is.
				res.setSubstituteContainer(baseNode);
				return res;
			}
		}
	}
	
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class WizardPageReferenceInjector {
		/**
		 * JAXB reads the attribute by this exact name; renaming it changes which XML attribute is
		 * bound.
		 */
		@XmlAttribute(name="initalizationXPathExpression")
		private String nativeXPath4PageInput;
		
		@XmlAttribute(name="attribute")
		private String targetAttributeDefType;

		/**
		 * @return the nativeXPath4PageInput
		 */
		public String getNativeXPath4PageInput() {
			return nativeXPath4PageInput;
		}
		
		/**
		 * @param nativeXPath4PageInput the nativeXPath4PageInput to set
		 */
		public void setNativeXPath4PageInput(String nativeXPath4PageInput) {
			this.nativeXPath4PageInput = nativeXPath4PageInput;
		}
		
		/**
		 * @return the targetAttributeDefType
		 */
		public String getTargetAttributeDefType() {
			return targetAttributeDefType;
		}
		
		/**
		 * @param targetAttributeDefType the targetAttributeDefType to set
		 */
		public void setTargetAttributeDefType(String targetAttributeDefType) {
			this.targetAttributeDefType = targetAttributeDefType;
		}
	}
	
	/**
	 * Each page element becomes one entry, kept in document order; getPages() returns this list
	 * live.
	 */
	@XmlElement(name="page")
	private List<WizardPageDescriptor> pages = new ArrayList<>();
	
	/**
	 * @return the pages
	 */
	public List<WizardPageDescriptor> getPages() {
		return pages;
	}
}
