// Replacement of the shared HR module: a container control to add (type, parent, design properties).
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.util.Map;
import kd.hdtc.hrdbs.common.pojo.NodeParam;

public class ContainerParam extends NodeParam {

    private Map<String, Object> containerRuleMap;
    private Boolean collapsible;
    private boolean toolContainerAddButton;
    private String suffix;
    private boolean addAttachmentEntityId;
    private String attachmentEntityId;

    public Map<String, Object> getContainerRuleMap() {
        return containerRuleMap;
    }

    public void setContainerRuleMap(Map<String, Object> containerRuleMap) {
        this.containerRuleMap = containerRuleMap;
    }

    public Boolean getCollapsible() {
        return collapsible;
    }

    public void setCollapsible(Boolean collapsible) {
        this.collapsible = collapsible;
    }

    public boolean isToolContainerAddButton() {
        return toolContainerAddButton;
    }

    public void setToolContainerAddButton(boolean toolContainerAddButton) {
        this.toolContainerAddButton = toolContainerAddButton;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public boolean isAddAttachmentEntityId() {
        return addAttachmentEntityId;
    }

    public void setAddAttachmentEntityId(boolean addAttachmentEntityId) {
        this.addAttachmentEntityId = addAttachmentEntityId;
    }

    public String getAttachmentEntityId() {
        return attachmentEntityId;
    }

    public void setAttachmentEntityId(String attachmentEntityId) {
        this.attachmentEntityId = attachmentEntityId;
    }

}
