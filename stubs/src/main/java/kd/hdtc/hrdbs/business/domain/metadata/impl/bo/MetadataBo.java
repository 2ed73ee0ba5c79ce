// Replacement of the shared HR module: head of a metadata (id, number, name, model type, app, inherit path).
package kd.hdtc.hrdbs.business.domain.metadata.impl.bo;

public class MetadataBo {

    private String id;
    private String number;
    private String name;
    private String modelType;
    private String bizappId;
    private String inheritPath;

    public void setId(String id) {
        this.id = id;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModelType(String modelType) {
        this.modelType = modelType;
    }

    public void setBizappId(String bizappId) {
        this.bizappId = bizappId;
    }

    public void setInheritPath(String inheritPath) {
        this.inheritPath = inheritPath;
    }
}
