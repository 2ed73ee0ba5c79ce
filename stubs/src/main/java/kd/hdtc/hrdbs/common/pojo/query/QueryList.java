// Replacement of the shared HR module: the list form of a query.
package kd.hdtc.hrdbs.common.pojo.query;

import java.io.Serializable;

public class QueryList implements Serializable {

    private String listNumber;
    private String listName;
    private String relQueryListNumber;
    private boolean clearFilter = true;

    public String getListNumber() {
        return listNumber;
    }

    public void setListNumber(String listNumber) {
        this.listNumber = listNumber;
    }

    public String getListName() {
        return listName;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public String getRelQueryListNumber() {
        return relQueryListNumber;
    }

    public void setRelQueryListNumber(String relQueryListNumber) {
        this.relQueryListNumber = relQueryListNumber;
    }

    public boolean isClearFilter() {
        return clearFilter;
    }

    public void setClearFilter(boolean clearFilter) {
        this.clearFilter = clearFilter;
    }

    public void cancelClearFilter() {
        this.clearFilter = false;
    }

}
