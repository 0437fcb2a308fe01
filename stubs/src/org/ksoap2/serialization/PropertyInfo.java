// Stand-in for ksoap2's PropertyInfo: only the type that Marshal.readInstance names; nothing in this project reads it.
package org.ksoap2.serialization;

public class PropertyInfo {
}
