/*
 * Holder for one report row per street and bill type. The constructor's fifth argument, named
 * EshterakId, is stored in SumAmount.
 */
package org.cyririo.ghollakyar.Model;

public class StreetEshterakReportViewModel {
    public int StreetId;
    public int GhabzTypeId;
    public String GhabzTypeName;
    public int EshterakCount;
    public long SumAmount;


    public StreetEshterakReportViewModel(int StreetId, int GhabzTypeId, String GhabzTypeName, int EshterakCount, long EshterakId) {
        this.StreetId = StreetId;
        this.GhabzTypeId = GhabzTypeId;
        this.GhabzTypeName = GhabzTypeName;
        this.EshterakCount = EshterakCount;
        this.SumAmount = EshterakId;
    }
}
