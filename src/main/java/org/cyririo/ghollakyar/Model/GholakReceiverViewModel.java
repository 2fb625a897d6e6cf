/*
 * Holds one receiver row for a gholak and derives a numeric takhlieh type from it. Four
 * constructors all funnel into the 12-argument one, which sets neither GholakNo nor
 * GholakTypeName. Those fields stay 0 and an empty string unless the 14-argument constructor is
 * used. resolveGhabzTypeId reads GholakTakhliehTypeId first and falls back to matching
 * GholakTakhliehTypeName only when the id is outside 1 to 7.
 */
package org.cyririo.ghollakyar.Model;

public class GholakReceiverViewModel {
    public long GholakPersonId;
    public long GholakId;
    public long GholakNo;
    public long PersonId;
    public String TahvilGirandeh;
    public String Mobile;
    public String Address;
    public String StreetName;
    public String SabtDate;
    public String HazfDate;
    public int GholakTakhliehTypeId;
    public String GholakTakhliehTypeName;
    public String GholakTypeName = "";
    public boolean Hazf;

    /**
     * Copies the arguments as given with no checks; there is no gholakNo parameter, so GholakNo
     * keeps its default 0.
     */
    public GholakReceiverViewModel(
            long gholakPersonId,
            long gholakId,
            long personId,
            String tahvilGirandeh,
            String mobile,
            String address,
            String streetName,
            String sabtDate,
            String hazfDate,
            int gholakTakhliehTypeId,
            String gholakTakhliehTypeName,
            boolean hazf) {
        GholakPersonId = gholakPersonId;
        GholakId = gholakId;
        PersonId = personId;
        TahvilGirandeh = tahvilGirandeh;
        Mobile = mobile;
        Address = address;
        StreetName = streetName;
        SabtDate = sabtDate;
        HazfDate = hazfDate;
        GholakTakhliehTypeId = gholakTakhliehTypeId;
        GholakTakhliehTypeName = gholakTakhliehTypeName;
        Hazf = hazf;
    }

    /**
     * The two extra values come after hazf, not beside gholakId, so positional callers must put
     * gholakNo thirteenth.
     */
    public GholakReceiverViewModel(
            long gholakPersonId,
            long gholakId,
            long personId,
            String tahvilGirandeh,
            String mobile,
            String address,
            String streetName,
            String sabtDate,
            String hazfDate,
            int gholakTakhliehTypeId,
            String gholakTakhliehTypeName,
            boolean hazf,
            long gholakNo,
            String gholakTypeName) {
        this(
                gholakPersonId,
                gholakId,
                personId,
                tahvilGirandeh,
                mobile,
                address,
                streetName,
                sabtDate,
                hazfDate,
                gholakTakhliehTypeId,
                gholakTakhliehTypeName,
                hazf);
        this.GholakNo = gholakNo;
        this.GholakTypeName = gholakTypeName;
    }

    /**
     * Passes 0 as the takhlieh type id, so for rows built here resolveGhabzTypeId always decides
     * from the type name.
     */
    public GholakReceiverViewModel(
            long gholakPersonId,
            long gholakId,
            long personId,
            String tahvilGirandeh,
            String mobile,
            String address,
            String streetName,
            String sabtDate,
            String hazfDate,
            String gholakTakhliehTypeName,
            boolean hazf) {
        this(
                gholakPersonId,
                gholakId,
                personId,
                tahvilGirandeh,
                mobile,
                address,
                streetName,
                sabtDate,
                hazfDate,
                0,
                gholakTakhliehTypeName,
                hazf);
    }

    // Returns the takhlieh type id (1..7), falling back to the type name; defaults to 7
    public int resolveGhabzTypeId() {
        // An id from 1 to 7 wins outright, even if the name differs; e.g. id 3 returns 3, while id
        // 0 or 9 falls through to the name checks.
        if (GholakTakhliehTypeId > 0 && GholakTakhliehTypeId <= 7)
            return GholakTakhliehTypeId;
        if (GholakTakhliehTypeName == null || GholakTakhliehTypeName.trim().isEmpty())
            return 7;
        // Checks run in a fixed order and the first substring hit decides, so a name containing
        // the fragments of both the second and third checks yields 2. Matching is exact on
        // characters, after trimming only the ends.
        String n = GholakTakhliehTypeName.trim();
        if (n.contains("\u06cc\u06a9 \u0645\u0627\u0647") || n.equals("\u0645\u0627\u0647\u0627\u0646\u0647"))
            return 1;
        if (n.contains("\u062f\u0648"))
            return 2;
        if (n.contains("\u0633\u0647"))
            return 3;
        if (n.contains("\u0686\u0647\u0627\u0631"))
            return 4;
        if (n.contains("\u0634\u0634"))
            return 5;
        if (n.contains("\u06cc\u06a9\u0633\u0627\u0644") || n.contains("\u0633\u0627\u0644\u0627\u0646\u0647"))
            return 6;
        // A non-blank name that hits none of the fragments gets 7, the same as a blank name.
        return 7;
    }

    /**
     * Has no gholakId parameter; both gholakId and the takhlieh type id are set to 0.
     */
    public GholakReceiverViewModel(
            long gholakPersonId,
            long personId,
            String tahvilGirandeh,
            String mobile,
            String address,
            String streetName,
            String sabtDate,
            String hazfDate,
            String gholakTakhliehTypeName,
            boolean hazf) {
        this(
                gholakPersonId,
                0,
                personId,
                tahvilGirandeh,
                mobile,
                address,
                streetName,
                sabtDate,
                hazfDate,
                0,
                gholakTakhliehTypeName,
                hazf);
    }

}
