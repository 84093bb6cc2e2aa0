// Stand-in for the host.
package org.prinevik.apps.app.model;

public abstract class CustomBuilder extends DefaultPlugin {
}
