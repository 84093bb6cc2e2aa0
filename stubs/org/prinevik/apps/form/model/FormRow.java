// Stand-in for the host: a record, its id under "id"; the audit fields are not kept.
package org.prinevik.apps.form.model;

import java.util.Date;
import java.util.Properties;

public class FormRow extends Properties {
	public String getId() {
		return getProperty("id");
	}

	public void setId(String id) {
		setProperty("id", id);
	}

	public void setCreatedBy(String createdBy) {
	}

	public void setCreatedByName(String createdByName) {
	}

	public void setDateCreated(Date dateCreated) {
	}

	public void setModifiedBy(String modifiedBy) {
	}

	public void setModifiedByName(String modifiedByName) {
	}

	public void setDateModified(Date dateModified) {
	}
}
