/*
 * Groups nine contact fields as public Strings with no constructor logic, so any field left unset
 * stays null.
 */
package org.cyririo.ghollakyar.Model;

public class PersonContactInfo {
    public String Tell;
    public String Mobile;
    public String Mobile2;
    public String HomeTell;
    public String OfficeTell;
    public String Fax;
    public String Address;
    public String HomeAddr;
    public String OfficeAddr;
}
