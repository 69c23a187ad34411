/*
 * Ties BaseArrayModelView to UploadModel as its type argument and adds no members.
 */
package com.mirelin.common.viewmodels;

import com.mirelin.common.models.UploadModel;

public class UploadModelView extends BaseArrayModelView<UploadModel>{
}
