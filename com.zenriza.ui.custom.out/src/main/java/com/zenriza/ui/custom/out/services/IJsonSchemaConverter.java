/*
 * Declares converting a JSON schema stream and file name into type T.
 */
package com.zenriza.ui.custom.out.services;

import java.io.InputStream;

public interface IJsonSchemaConverter<T> {

    public abstract T convertJsonSchema(InputStream inputStream, int i, String fileName) throws Exception;
}
