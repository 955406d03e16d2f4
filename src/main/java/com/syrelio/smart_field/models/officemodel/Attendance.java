/*
 * Serializable record of office attendance, holding which Office, the Date it was attended and a
 * flag saying whether any office was attended, all set and read independently through plain
 * accessors.
 */
package com.syrelio.smart_field.models.officemodel;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds the office attendance details
 */
public class Attendance implements Serializable {

    private Office office;
    private Date officeAttendedDate;
    /**
     * Defaults to false; nothing here ties it to office being non-null.
     */
    private boolean isAnyOfficeAttended;

    public Office getOffice() {
        return office;
    }

    public void setOffice(Office office) {
        this.office = office;
    }

    public Date getOfficeAttendedDate() {
        return officeAttendedDate;
    }

    public void setOfficeAttendedDate(Date officeAttendedDate) {
        this.officeAttendedDate = officeAttendedDate;
    }

    public boolean isAnyOfficeAttended() {
        return isAnyOfficeAttended;
    }

    public void setAnyOfficeAttended(boolean anyOfficeAttended) {
        isAnyOfficeAttended = anyOfficeAttended;
    }
}
