/*
 * Holds report totals for one MamoorId as pairs of fields: an int count and a long amount for the
 * overall total and for each of nine further groups. The constructor takes all twenty-one values
 * by position, in field order, and copies each one across. Neighbouring groups have the same
 * types, so arguments passed in the wrong order still compile and land in the wrong fields.
 */
package org.cyririo.ghollakyar.Model;

public class EshterakGhabzReportViewModel {
    public int MamoorId;
    public int SumEshterakGhabz;
    /**
     * Amounts are long while counts are int, so an amount may pass about 2.1 billion without
     * overflow, but a count may not.
     */
    public long SumAmountEshterakGhabz;
    public int SumEshterakGhabzSadershodeh;
    public long SumAmountEshterakGhabzSadershodeh;
    public int SumEshterakGhabzChapshodeh;
    public long SumAmountEshterakGhabzChapshodeh;
    public int SumEshterakGhabzPayshodeh;
    public long SumAmountEshterakGhabzPayshodeh;
    /**
     * The Pos, Variz and Check pairs carry the Payshodeh name as a prefix. Nothing here checks any
     * relation between their values and the Payshodeh totals.
     */
    public int SumEshterakGhabzPayshodehPos;
    public long SumAmountEshterakGhabzPayshodehPos;
    public int SumEshterakGhabzPayshodehVariz;
    public long SumAmountEshterakGhabzPayshodehVariz;
    public int SumEshterakGhabzPayshodehCheck;
    public long SumAmountEshterakGhabzPayshodehCheck;
    public int SumEshterakGhabzEnserafshodeh;
    public long SumAmountEshterakGhabzEnserafshodeh;
    public int SumEshterakGhabzEbtalshodeh;
    public long SumAmountEshterakGhabzEbtalshodeh;
    int SumEshterakGhabzAyandehshodeh;
    public long SumAmontEshterakGhabzAyandehshodeh;

    /**
     * Each count comes right before its amount. For example, the tenth and eleventh arguments are
     * sumEshterakGhabzPayshodehPos and sumAmountEshterakGhabzPayshodehPos. In all there are eleven
     * int and ten long parameters.
     */
    public EshterakGhabzReportViewModel(int mamoorId, int sumEshterakGhabz, long sumAmountEshterakGhabz, int sumEshterakGhabzSadershodeh, long sumAmountEshterakGhabzSadershodeh, int sumEshterakGhabzChapshodeh, long sumAmountEshterakGhabzChapshodeh, int sumEshterakGhabzPayshodeh, long sumAmountEshterakGhabzPayshodeh, int sumEshterakGhabzPayshodehPos, long sumAmountEshterakGhabzPayshodehPos, int sumEshterakGhabzPayshodehVariz, long sumAmountEshterakGhabzPayshodehVariz, int sumEshterakGhabzPayshodehCheck, long sumAmountEshterakGhabzPayshodehCheck, int sumEshterakGhabzEnserafshodeh, long sumAmountEshterakGhabzEnserafshodeh, int sumEshterakGhabzEbtalshodeh, long sumAmountEshterakGhabzEbtalshodeh, int sumEshterakGhabzAyandehshodeh, long sumAmontEshterakGhabzAyandehshodeh) {
        MamoorId = mamoorId;
        SumEshterakGhabz = sumEshterakGhabz;
        SumAmountEshterakGhabz = sumAmountEshterakGhabz;
        SumEshterakGhabzSadershodeh = sumEshterakGhabzSadershodeh;
        SumAmountEshterakGhabzSadershodeh = sumAmountEshterakGhabzSadershodeh;
        SumEshterakGhabzChapshodeh = sumEshterakGhabzChapshodeh;
        SumAmountEshterakGhabzChapshodeh = sumAmountEshterakGhabzChapshodeh;
        SumEshterakGhabzPayshodeh = sumEshterakGhabzPayshodeh;
        SumAmountEshterakGhabzPayshodeh = sumAmountEshterakGhabzPayshodeh;
        SumEshterakGhabzPayshodehPos = sumEshterakGhabzPayshodehPos;
        SumAmountEshterakGhabzPayshodehPos = sumAmountEshterakGhabzPayshodehPos;
        SumEshterakGhabzPayshodehVariz = sumEshterakGhabzPayshodehVariz;
        SumAmountEshterakGhabzPayshodehVariz = sumAmountEshterakGhabzPayshodehVariz;
        SumEshterakGhabzPayshodehCheck = sumEshterakGhabzPayshodehCheck;
        SumAmountEshterakGhabzPayshodehCheck = sumAmountEshterakGhabzPayshodehCheck;
        SumEshterakGhabzEnserafshodeh = sumEshterakGhabzEnserafshodeh;
        SumAmountEshterakGhabzEnserafshodeh = sumAmountEshterakGhabzEnserafshodeh;
        SumEshterakGhabzEbtalshodeh = sumEshterakGhabzEbtalshodeh;
        SumAmountEshterakGhabzEbtalshodeh = sumAmountEshterakGhabzEbtalshodeh;
        SumEshterakGhabzAyandehshodeh = sumEshterakGhabzAyandehshodeh;
        SumAmontEshterakGhabzAyandehshodeh = sumAmontEshterakGhabzAyandehshodeh;
    }
}
