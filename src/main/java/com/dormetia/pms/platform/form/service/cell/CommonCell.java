/*
 * Base for data-bound form cells. setData copies the mean data source name, group, limit and
 * read-only state from the model. The value and text field setters record the bound field names as
 * attributes "v" and "t" and register this cell's id in the pattern's cell index under those
 * names. setParentControls pulls the cell out of the pattern's own cell list when it first
 * receives a parent, then positions it from that parent.
 */
package com.dormetia.pms.platform.form.service.cell;

import com.dormetia.pms.platform.form.SheetConstants;
import com.dormetia.pms.platform.form.model.CellBean;
import com.dormetia.pms.platform.form.service.CellIndex;
import com.dormetia.pms.platform.form.service.Form;
import com.dormetia.pms.platform.form.service.ICell;

import java.util.List;

public class CommonCell extends VisualCell
{
    private static final long serialVersionUID = 1L;

    protected String meanDataSourceName;

    public CommonCell(Form pattern)
    {
        super(pattern);
        this.cellPrefix = SheetConstants.CELL.CELL_PREFIX;
    }

    protected void setValueField()
    {
        if (data.valueField == null || data.valueField.length() == 0)
        {
            return;
        }
        valueField = data.valueField;
        attributes.put("v", valueField);

        // For value field "amount", the index entry for "amount" gets this cell's id in its VALUE
        // slot; fields with no index entry are skipped.
        CellIndex cellIndex = (CellIndex) pattern.getCellIndex().get(valueField);
        if (cellIndex != null)
            cellIndex.setCell(CellIndex.VALUE, id);
    }

    protected void setTextField()
    {
        if (data.textField == null || data.textField.length() == 0)
        {
            return;
        }
        textField = data.textField;
        attributes.put("t", textField);

        CellIndex cellIndex = (CellIndex) pattern.getCellIndex().get(textField);
        if (cellIndex != null)
            cellIndex.setCell(CellIndex.TEXT, id);
    }

    protected void setParentControls(ICell parentControls)
    {
        // Removal happens only while no parent is set, so the first call detaches the cell from
        // the pattern and later calls just re-parent it.
        if (getParentControls() == null)
        {
            pattern.removeCell(this);
        }
        super.setParentControls(parentControls);
        if (parentControls != null)
        {
            this.setPosition(parentControls.getChildPosition());
        }
    }

    public void setData(CellBean model) throws Exception
    {
        if (model == null)
        {
            return;
        }
        super.setData(model);
        meanDataSourceName = model.meanDataSourceName;
        this.setGroup();
        this.setLimit(model.limit);
        // A model readonly of 0 makes the cell read-only; any other value makes it editable.
        if (model.readonly == 0)
            this.setReadonly(true);
        else
            this.setReadonly(false);
    }

    /**
     * This overload ignores both arguments.
     */
    public void setData(CellBean model, List sbList) throws Exception
    {}

    public String getMeanDataSourceName()
    {
        return meanDataSourceName;
    }
}
