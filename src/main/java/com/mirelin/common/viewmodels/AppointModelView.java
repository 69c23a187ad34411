/*
 * Ties BaseArrayModelView to AppointModel as its type argument and adds no members.
 */
package com.mirelin.common.viewmodels;

import com.mirelin.common.models.AppointModel;

public class AppointModelView extends BaseArrayModelView<AppointModel> {
}
