/*
 * Plain holder for a street's id, name and active flag, set by the constructor.
 */
package org.cyririo.ghollakyar.Model;

public class StreetViewModel {
    public int StreetId;
    public String StreetName;
    public boolean Active;

    public StreetViewModel(int StreetId, String StreetName, boolean Active) {
        this.StreetId = StreetId;
        this.StreetName = StreetName;
        this.Active = Active;
    }
}
