/*
 * Serializable marker; every instance equals every other and hashes to 0.
 */
package com.dormetia.pms.platform.data;

import java.io.Serializable;

public class DbNull implements Serializable {
  public boolean equals(Object obj) {
    if (obj instanceof DbNull) {
      return true;
    }
    return false;
  }

  public int hashCode() {
    return 0;
  }
}
