/*
 * Plain holder for one row of a request list, with public fields copied straight from the
 * constructor and no checks. The constructor takes PersonId before GhollakRegDate, the reverse of
 * the field order, so positional calls must follow the parameter list. Each state and request type
 * is held twice, as display text and as an int id, and nothing here keeps the two consistent.
 */
package org.cyririo.ghollakyar.Model;

public class RequestListViewModel {
    public String GhollakType;
    public String GhollakRequestState;
    public int GhollakRequestStateId;
    public String GhollakRequestId;
    public String GhollakRequestType;
    public int GhollakRequestTypeId;
    public String GhollakId;
    public String GhollakRegDate;
    public long PersonId;
    public String GhollakReceiver;
    public String Mobile;
    public String Telephone;
    public String Address;
    public String Comment;
    public int RequestRadif;

    /**
     * Null strings are stored as given; no field is defaulted or validated.
     */
    public RequestListViewModel(String GhollakType, String GhollakRequestState, int GhollakRequestStateId, String GhollakRequestId, String GhollakRequestType, int GhollakRequestTypeId, String GhollakId, long PersonId, String GhollakRegDate, String GhollakReceiver, String Mobile, String Telephone, String Address, String Comment, int RequestRadif) {
        this.GhollakType = GhollakType;
        this.GhollakRequestState = GhollakRequestState;
        this.GhollakRequestStateId = GhollakRequestStateId;
        this.GhollakRequestId = GhollakRequestId;
        this.GhollakRequestType = GhollakRequestType;
        this.GhollakRequestTypeId = GhollakRequestTypeId;
        this.GhollakId = GhollakId;
        this.GhollakRegDate = GhollakRegDate;
        this.PersonId = PersonId;
        this.GhollakReceiver = GhollakReceiver;
        this.Mobile = Mobile;
        this.Telephone = Telephone;
        this.Address = Address;
        this.Comment = Comment;
        this.RequestRadif = RequestRadif;
    }
}
