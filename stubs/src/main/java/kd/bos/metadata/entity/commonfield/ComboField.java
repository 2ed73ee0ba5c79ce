// Stand-in of the host platform: combo (drop-down) field; options in the Items design property.
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ComboField extends Field<ComboField> {

    /** Options from the Items design property (list of {Value, Caption}). */
    @SuppressWarnings("unchecked")
    public List<ComboItem> getItems() {
        List<ComboItem> list = new ArrayList<>();
        Object v = getProp("Items");
        if (v instanceof List) {
            for (Object o : (List<Object>) v) {
                if (o instanceof Map) {
                    Map<String, Object> m = (Map<String, Object>) o;
                    list.add(new ComboItem(m.get("Value") == null ? null : m.get("Value").toString(), toLocaleString(m.get("Caption"))));
                }
            }
        }
        return list;
    }
}
