/*
 * Carries one report row pairing a gholak type's id and name with its count, all set once by the
 * constructor without checks.
 */
package org.cyririo.ghollakyar.Model;

public class StreetGholakReportViewModel {

    public int GholakTypeId;
    public String GholakTypeName;
    public int GholakCount;

    public StreetGholakReportViewModel(int gholakTypeId, String gholakTypeName, int gholakCount) {
        this.GholakTypeId = gholakTypeId;
        this.GholakTypeName = gholakTypeName;
        this.GholakCount = gholakCount;
    }

}
