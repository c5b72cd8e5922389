/*
 * Holds a single mutable static layout resource id for shared use.
 */
package app.res;

public abstract class ResourceIds {

    public static int mainLayoutId = 2130903157;
}
