/*
 * A list-row record for one GhollakId. It holds GhollakNo and GhollakRadif as numbers, while type,
 * state, receiver and GhollakRegDate are display strings.
 */
package org.cyririo.ghollakyar.Model;

public class GhollakListViewModel {
    public String GhollakType;
    public String GhollakState;
    public long GhollakId;
    public long GhollakNo;
    public String GhollakTakhlieType;
    public String GhollakRegDate;
    public String GhollakReceiver;
    public String StreetName;
    public String Mobile;
    public String Address;
    public int GhollakRadif;

    /**
     * Eleven positional arguments. Most are Strings, so only the two long ids and the final int
     * can catch an argument placed out of order.
     */
    public GhollakListViewModel(String ghollakType, String ghollakState, long ghollakId, long ghollakNo, String ghollakTakhlieType, String ghollakRegDate, String ghollakReceiver, String streetName, String mobile, String address, int ghollakRadif) {
        GhollakType = ghollakType;
        GhollakState = ghollakState;
        GhollakId = ghollakId;
        GhollakNo = ghollakNo;
        GhollakTakhlieType = ghollakTakhlieType;
        GhollakRegDate = ghollakRegDate;
        GhollakReceiver = ghollakReceiver;
        StreetName = streetName;
        Mobile = mobile;
        Address = address;
        GhollakRadif = ghollakRadif;
    }
}
