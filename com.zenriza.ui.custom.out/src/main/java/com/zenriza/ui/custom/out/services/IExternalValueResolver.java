/*
 * Declares resolving named variables to strings, checking whether names need resolving, and
 * running callbacks with or without a result.
 */
package com.zenriza.ui.custom.out.services;

public interface IExternalValueResolver {

    interface SecuredRunner {

        public abstract void run() throws Exception;

        public abstract Exception getFailure();
    }

    public interface SecuredRunnerWithResut<T> extends SecuredRunner {

        T runWithResult() throws Exception;

        /**
         * Delegates to runWithResult and discards the value, so a result-returning runner also
         * fits the plain SecuredRunner contract.
         */
        @Override
        default void run() throws Exception {
            runWithResult();
        }
    }


    public abstract String resolve(String variableName) throws Exception;

    public abstract void executeSecured(SecuredRunner runner) throws Exception;

    public abstract <T> T executeSecured(SecuredRunnerWithResut<T> runner) throws Exception;

    public abstract boolean needResolution(String... variableNames);

}
