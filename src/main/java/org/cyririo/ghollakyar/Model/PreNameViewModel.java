/*
 * An id-text pair for a pre name, set once by the constructor.
 */
package org.cyririo.ghollakyar.Model;

public class PreNameViewModel {
    public int PreNameId;
    public String PreNameText;

    public PreNameViewModel(int preNameId, String preNameText) {
        PreNameId = preNameId;
        PreNameText = preNameText;
    }
}
