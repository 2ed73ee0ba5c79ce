// Stand-in of the host platform: assistant-data field (a base-data field; AsstTypeId: the assistant data type).
package kd.bos.metadata.entity.businessfield;

public class AssistantField extends BasedataField {

    public String getAsstTypeId() {
        return getStringProp("AsstTypeId");
    }
}
