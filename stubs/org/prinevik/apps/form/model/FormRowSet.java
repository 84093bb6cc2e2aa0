// Stand-in for the host.
package org.prinevik.apps.form.model;

import java.util.ArrayList;

public class FormRowSet extends ArrayList<FormRow> {
	private boolean multiRow;

	public boolean isMultiRow() {
		return multiRow;
	}

	public void setMultiRow(boolean multiRow) {
		this.multiRow = multiRow;
	}
}
