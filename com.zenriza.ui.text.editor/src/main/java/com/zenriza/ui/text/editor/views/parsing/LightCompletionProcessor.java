/*
 * Extends the SQL completion processor by adding items to its dictionary after the superclass has
 * been built with it. One item is added per function name from the function support, using the
 * name as both data and label. One item is added per bindable parameter, in sorted order, with the
 * plain name as data and the name wrapped in ":{" and "}:" as label.
 */
package com.zenriza.ui.text.editor.views.parsing;

import com.zenriza.ui.sql.ISQLDictionary;
import com.zenriza.ui.sql.editors.configuration.SQLCompletionProcessor;
import com.drarara.xdi.designer.core.CodeCapability;

import java.util.Collections;
import java.util.List;

public class LightCompletionProcessor extends SQLCompletionProcessor {

    protected ISQLDictionary dictionary;

    public LightCompletionProcessor(ISQLDictionary dictionary,
            CodeCapability.FunctionSupport functionSupports, List<String> bindableParameters) {
        super(dictionary);
        this.dictionary = dictionary;
        if (bindableParameters != null) {
            // Sorts the caller's list in place, so the caller sees the new order, which also sets
            // the order of the parameter items.
            Collections.sort(bindableParameters);
        }

        if (functionSupports != null) {
            for (String s : functionSupports.getAllFunctions()) {

                // Items go into the same dictionary the superclass received, so its proposals
                // include these functions.
                this.dictionary.addItem(new DictionaryItem(s, s));
            }
        }

        if (bindableParameters != null) {
            for (String s : bindableParameters) {

                this.dictionary.addItem(new DictionaryItem(s, ":{" + s + "}:"));
            }
        }
    }

    /**
     * Leaf dictionary entry with no children; note that the constructor takes data before label.
     */
    class DictionaryItem implements ISQLDictionary.Item {

        private String label;
        private String data;

        DictionaryItem(String data, String label) {
            this.label = label;
            this.data = data;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public List<ISQLDictionary.Item> getChildren() {
            return Collections.EMPTY_LIST;
        }

        @Override
        public Object getData() {
            return data;
        }

    }
}
