/*
 * Declares an empty class with no fields, no methods and no explicit superclass.
 */
package com.mirelin.common.viewmodels;

public class SettingModelView {

}
