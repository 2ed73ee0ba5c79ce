// Replacement of the shared HR module: list form settings of a generated form.
package kd.hdtc.hrdbs.common.pojo.metadata;

import java.io.Serializable;
import java.util.List;

public class ListParam implements Serializable {

    private String listFormId;
    private List<ListOperationColItemParam> listOperationColItemParamList;
    private List<ButtonParam> listButtonParamList;
    private List<List<MergeListColumnParam>> mergeListColumnList;

    public String getListFormId() {
        return listFormId;
    }

    public void setListFormId(String listFormId) {
        this.listFormId = listFormId;
    }

    public List<ListOperationColItemParam> getListOperationColItemParamList() {
        return listOperationColItemParamList;
    }

    public void setListOperationColItemParamList(List<ListOperationColItemParam> listOperationColItemParamList) {
        this.listOperationColItemParamList = listOperationColItemParamList;
    }

    public List<ButtonParam> getListButtonParamList() {
        return listButtonParamList;
    }

    public void setListButtonParamList(List<ButtonParam> listButtonParamList) {
        this.listButtonParamList = listButtonParamList;
    }

    public List<List<MergeListColumnParam>> getMergeListColumnList() {
        return mergeListColumnList;
    }

    public void setMergeListColumnList(List<List<MergeListColumnParam>> mergeListColumnList) {
        this.mergeListColumnList = mergeListColumnList;
    }

}
