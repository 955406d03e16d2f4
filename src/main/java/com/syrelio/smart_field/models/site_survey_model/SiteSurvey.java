/*
 * Holds one site survey as a string id, an Address and a long time value, each read and written
 * through accessors. toString joins all three into one line, printing the address through its own
 * toString and any null field as "null".
 */
package com.syrelio.smart_field.models.site_survey_model;

import com.syrelio.smart_field.models.Address;

public class SiteSurvey {
    private String surveyId;
    private Address surveyAddress;
    private long surveyTime;

    public String getSurveyId() {
        return this.surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public Address getSurveyAddress() {
        return this.surveyAddress;
    }

    public void setSurveyAddress(Address surveyAddress) {
        this.surveyAddress = surveyAddress;
    }

    public long getSurveyTime() {
        return this.surveyTime;
    }

    public void setSurveyTime(long surveyTime) {
        this.surveyTime = surveyTime;
    }

    @Override
    public String toString() {
        return "SiteSurvey{surveyId='" + this.surveyId + '\'' + ", surveyAddress=" + this.surveyAddress + ", surveyTime=" + this.surveyTime + '}';
    }
}
