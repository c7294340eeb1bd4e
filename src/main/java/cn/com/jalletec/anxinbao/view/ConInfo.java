/*
 * Plain data holder for one list item; id defaults to 0 and the strings to null until set.
 */
package cn.com.jalletec.anxinbao.view;

/**
 * 列表中的一条合同或审批事项
 */
public class ConInfo {
    private int id;
    private String name;
    private String projectName;
    /**
     * Kept as a String, separate from the numeric id.
     */
    private String instanceId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }
}
