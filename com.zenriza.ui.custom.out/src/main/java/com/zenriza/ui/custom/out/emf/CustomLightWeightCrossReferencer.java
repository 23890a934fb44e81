package com.zenriza.ui.custom.out.emf;

import com.drarara.xdi.designer.core.models.LightWeightCrossReferencer;

import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.util.EContentsEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Cross referencer over a resource set that resolves proxies while walking, except for
 * ActionProcessRef and Template objects, whose cross references are walked without resolution.
 */
class CustomLightWeightCrossReferencer extends LightWeightCrossReferencer {

    /**
     * Creates a cross referencer determining a scope for operations on the basis of a resource set.
     *
     * @param resourceSet root scope
     */
    public CustomLightWeightCrossReferencer(ResourceSet resourceSet) {
        super(resourceSet);
    }

    /**
     * Returning true makes the generic branches below use the resolving iterator, so proxies met
     * during the walk are resolved.
     */
    @Override
    protected boolean resolve() {
        //by default, call resolve to allow find proxies
        return true;
    }

    /**
     * This method is overridden to iterate over the EObject crossReferences directly. ActionProcessRef
     * and Template objects always use the nonresolving iterator; other objects use the resolving or
     * the nonresolving iterator depending on the return value of {@link #resolve()}
     */
    @Override
    @SuppressWarnings("unchecked")
    protected EContentsEList.FeatureIterator<EObject> getCrossReferences(EObject eObject) {
        // Both packages must be in the global registry: a missing nsURI gives a null package and
        // getEClassifier then throws NullPointerException.
        EPackage pack = EPackage.Registry.INSTANCE.getEPackage("http://www.example.org/proc");
        EClassifier classifier = pack.getEClassifier("ActionProcessRef");

        // For ActionProcessRef proxy resolution, we use the
        // !resolve() unresolved iterator!
        //
        if (eObject.eClass().getEPackage() == pack) {

            // basicIterator does not resolve, so an ActionProcessRef's targets are reported as the
            // proxies themselves.
            if (classifier.isInstance(eObject)) {
                return (EContentsEList.FeatureIterator<EObject>) ((InternalEList<EObject>) eObject.eCrossReferences())
                        .basicIterator();
            }

            return (EContentsEList.FeatureIterator<EObject>) (resolve() ? eObject.eCrossReferences().iterator()
                    : ((InternalEList<EObject>) eObject.eCrossReferences()).basicIterator());

        } else {
            // Reached only for objects outside the proc package.
            pack = EPackage.Registry.INSTANCE.getEPackage("http://www.torrimex.com/tpc");
            classifier = pack.getEClassifier("Template");

            if (eObject.eClass().getEPackage() == pack) {

                if (classifier.isInstance(eObject)) {
                    return (EContentsEList.FeatureIterator<EObject>) ((InternalEList<EObject>) eObject
                            .eCrossReferences()).basicIterator();
                }

                return (EContentsEList.FeatureIterator<EObject>) (resolve() ? eObject.eCrossReferences().iterator()
                        : ((InternalEList<EObject>) eObject.eCrossReferences()).basicIterator());

            } else {

                // Objects from any other package follow resolve().
                return (EContentsEList.FeatureIterator<EObject>) (resolve() ? eObject.eCrossReferences().iterator()
                        : ((InternalEList<EObject>) eObject.eCrossReferences()).basicIterator());

            }

        }

    }

}
