/*
 * A standard with a readable name and the list of its divisions; the standard id can be set but
 * not read back. The division list is stored by reference and is null until set.
 */
package com.sellanex.nicm.dlogic;

import java.util.ArrayList;

public class SchoolStandardData {
    private String standardId;
    private String standardName;
    private ArrayList<SchoolDivisonData> schoolDivisonDatas;

    public void setStandardId(String standardId) {
        this.standardId = standardId;
    }

    public String getStandardName() {
        return standardName;
    }

    public void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    public ArrayList<SchoolDivisonData> getSchoolDivisonDatas() {
        return schoolDivisonDatas;
    }

    public void setSchoolDivisonDatas(ArrayList<SchoolDivisonData> schoolDivisonDatas) {
        this.schoolDivisonDatas = schoolDivisonDatas;
    }
}
