/*
 * Declares a provider of statistic definitions, each pairing a code and a contribution string with
 * the aggregations it supports.
 */
package com.zenriza.ui.custom.out.services;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public interface IStatisticsProvider {
    
    public enum Aggregation {
        SUM, AVG, MAX, MIN, COUNT;
    }
    
    public static class StatisticDefinition {
        private List<Aggregation> aggregation;
        private String code;
        private String contribution;
        
        public StatisticDefinition(String code, String contribution, Aggregation[] aggregation) {
            super();
            // Arrays.asList wraps the given array without copying, so later changes to that array
            // show up in supports.
            this.aggregation = Arrays.asList(aggregation);
            this.code = code;
            this.contribution = contribution;
        }

        public String getCode() {
            return this.code;
        }
        
        public String getContribution() {
            return this.contribution;
        }

        /**
         * Membership test: a definition built with {SUM, COUNT} supports COUNT but not AVG.
         */
        public boolean supports(Aggregation aggregation) {
            return this.aggregation.contains(aggregation);
        }
    }
    
    
    public Collection<StatisticDefinition> getStatistics();
}
