/*
 * Plain data holder for one project site: eight String fields with a getter and a setter each, all
 * null until set.
 */
package cn.com.jalletec.anxinbao.view;

/**
 * 项目工地信息
 */
public class ProjectInfo {
    private String projectId;
    private String projectName;
    private String projectStatus;
    private String address;
    private String workType;
    /**
     * Times are kept as strings, so any parsing or formatting is left to the reader.
     */
    private String signTime;
    private String expireTime;
    private String workTime;

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectStatus() {
        return projectStatus;
    }

    public void setProjectStatus(String projectStatus) {
        this.projectStatus = projectStatus;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }
}
