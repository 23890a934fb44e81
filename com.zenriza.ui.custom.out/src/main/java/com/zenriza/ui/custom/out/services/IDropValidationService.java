/*
 * Declares validation of dropping one EMF object onto another, reporting which drop kinds are
 * allowed.
 */
package com.zenriza.ui.custom.out.services;

import org.eclipse.emf.ecore.EObject;

public interface IDropValidationService {

    DropResult validate(EObject source, EObject target, boolean isMapping);

    enum DropResult {
        MAP_ALLOWED(true), JOIN_ALLOWED(true), MAP_JOIN_ALLOWED(true), NONE(false);

        private boolean canDrop;

        private DropResult(boolean canDrop) {
            this.canDrop = canDrop;
        }

        public boolean canDrop() {
            return canDrop;
        }

        /**
         * Only NONE refuses a drop. Mapping is allowed by MAP_ALLOWED and MAP_JOIN_ALLOWED, while
         * JOIN_ALLOWED permits a drop without mapping.
         */
        public boolean canMap() {
            return this == MAP_ALLOWED || this == MAP_JOIN_ALLOWED;
        }
    }
}
