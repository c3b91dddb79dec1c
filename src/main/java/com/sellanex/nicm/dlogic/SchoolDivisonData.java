/*
 * Pairs a division id with a readable name. The id has only a setter, so only the name can be read
 * back here.
 */
package com.sellanex.nicm.dlogic;

public class SchoolDivisonData {
    private String stdDivId;
    private String divisonName;

    public void setStdDivId(String stdDivId) {
        this.stdDivId = stdDivId;
    }

    public String getDivisonName() {
        return divisonName;
    }

    public void setDivisonName(String divisonName) {
        this.divisonName = divisonName;
    }
}
