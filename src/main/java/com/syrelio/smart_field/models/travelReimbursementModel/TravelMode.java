/*
 * A serializable value holder for one travel mode: its id, a display name and three drawable
 * resource ids for the normal, selected and status icons. The copy constructor copies all five
 * fields, and a null source leaves the string fields null and the ints 0. toString prints only the
 * id and the name.
 */
package com.syrelio.smart_field.models.travelReimbursementModel;

import java.io.Serializable;

public class TravelMode implements Serializable {

    private String id;
    private String modeName;
    private int drawableId;
    private int selectedStateDrawableId;
    private int statusDrawableId;

    public TravelMode() {
    }

    /**
     * The copy constructor reads through the source's getters; this is a shallow copy, so the two
     * strings are shared between both objects.
     */
    public TravelMode(TravelMode soruceTravelMode) {

        if (soruceTravelMode != null) {

            setId(soruceTravelMode.getId());
            setModeName(soruceTravelMode.getModeName());
            setDrawableId(soruceTravelMode.getDrawableId());
            setSelectedStateDrawableId(soruceTravelMode.getSelectedStateDrawableId());
            setStatusDrawableId(soruceTravelMode.getStatusDrawableId());
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getSelectedStateDrawableId() {
        return selectedStateDrawableId;
    }

    public void setSelectedStateDrawableId(int selectedStateDrawableId) {
        this.selectedStateDrawableId = selectedStateDrawableId;
    }

    public int getStatusDrawableId() {
        return statusDrawableId;
    }

    public void setStatusDrawableId(int statusDrawableId) {
        this.statusDrawableId = statusDrawableId;
    }

    @Override
    public String toString() {
        // The drawable ids are left out of this text, so two modes that differ only in icons print
        // the same.
        return "TravelMode{" +
                "id=" + id +
                ", modeName='" + modeName + '\'' +
                '}';
    }
}
