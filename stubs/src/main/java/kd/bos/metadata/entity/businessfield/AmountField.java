// Stand-in of the host platform: amount field (a decimal; CurrencyFieldId: id or key of its currency field).
package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.DecimalField;

public class AmountField extends DecimalField {

    public String getCurrencyFieldId() {
        return getStringProp("CurrencyFieldId");
    }
}
