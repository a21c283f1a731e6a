/*
 * A FileProvider subclass that adds nothing to the behaviour it inherits.
 */
package com.miralor.mopen.app.common.update;

import android.support.v4.content.FileProvider;

public class UpdateFileProvider extends FileProvider {

}
