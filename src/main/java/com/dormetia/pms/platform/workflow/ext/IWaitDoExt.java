/*
 * Two hooks a caller runs around saving a WaitDo; both may throw.
 */
package com.dormetia.pms.platform.workflow.ext;

import com.dormetia.pms.platform.workflow.service.WaitDo;

public interface IWaitDoExt {
  boolean beforeSave(WaitDo waitdo) throws Exception;
  
  boolean afterSave(WaitDo waitdo) throws Exception;
}
