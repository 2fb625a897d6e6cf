/*
 * An id-text pair for a post name, with both public fields set by the constructor.
 */
package org.cyririo.ghollakyar.Model;

public class PostNameViewModel {
    public int PostNameId;
    public String PostNameText;

    public PostNameViewModel(int postNameId, String postNameText) {
        PostNameId = postNameId;
        PostNameText = postNameText;
    }
}
