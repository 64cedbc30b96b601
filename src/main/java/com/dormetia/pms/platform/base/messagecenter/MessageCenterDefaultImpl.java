/*
 * Dispatches named messages to receiver methods invoked by reflection, using a routing table read
 * from the database. loadConfiguration fills two maps under their locks: one maps each message
 * name to an ordered list of receivers, the other to a post mode from 1 to 4. sendMessage and
 * callMessage pick unicast, chain, broadcast or a value-returning call from that mode. Receiver
 * exceptions are logged and never propagate. Before loadConfiguration runs, every name has no
 * receivers and mode 3.
 */
package com.dormetia.pms.platform.base.messagecenter;

import com.dormetia.pms.platform.base.MessageCenter;
import com.dormetia.pms.platform.data.DbOper;
import com.dormetia.pms.platform.tool.BeanTool;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.RowSet;

import org.apache.log4j.Logger;

public final class MessageCenterDefaultImpl implements MessageCenter {
  private static final Logger m_logger = Logger.getLogger(MessageCenterDefaultImpl.class);

  /**
   * Maps a message name to a List of String[2] {class name, method name}, kept in the listen
   * table's sequence order.
   */
  private final Map m_messageMap = new HashMap();

  /**
   * Maps a message name to an Integer post mode; the first row seen for a name fixes it.
   */
  private final Map m_messagePostMode = new HashMap();

  public String callMessage(String messageName, String messageBody) {
    String ret = "";
    // Only mode 4 yields a result here, taken from the first receiver. Modes 1 to 3 reach that
    // first receiver without returning anything, so ret stays "".
    int postMode = getPostMode(messageName);
    switch (postMode) {
      case 1:
      case 2:
      case 3:
        unicast(messageName, messageBody);
        break;
      case 4:
        ret = call(messageName, messageBody);
        break;
      default:
        m_logger.error(new StringBuilder("无效的消息发送类型: ").append(postMode).toString());
    }

    return ret;
  }

  public void loadConfiguration() {
    // Keeps only links whose listen row, message and receiver are all enabled. Ordering by
    // sequence fixes the order in which receivers are added, and so the order in which chain and
    // broadcast call them.
    String sql = "select m.name, m.post_mode, r.funcname  from [S].jxd7_xt_mc_listen l inner join [S].jxd7_xt_mc_message m    on m.enabled = 1 and l.msg_id = m.msg_id    inner join [S].jxd7_xt_mc_receiver r    on r.enabled = 1 and l.rec_id = r.rec_id  where l.enabled = 1  order by l.sequence";
    try {
      RowSet rowSet = DbOper.executeQuery("defaultds", sql);

      // Both locks are held for the whole clear-and-refill, so getFuncList and getPostMode block
      // until the reload ends. The nesting order is the map lock, then the post-mode lock.
      synchronized (this.m_messageMap) {
        synchronized (this.m_messagePostMode) {
          this.m_messageMap.clear();
          this.m_messagePostMode.clear();
          while (rowSet.next()) {
            String name = rowSet.getString("name");
            String funcname = rowSet.getString("funcname");
            int postMode = rowSet.getInt("post_mode");
            addFunc(name, funcname);
            addPostMode(name, postMode);
          }
        }
      }
    } catch (SQLException e) {
      // A failure inside executeQuery leaves the previous tables untouched, because clearing
      // happens only after it returns. A failure while reading rows leaves them partly filled.
      m_logger.error(e);
    }
  }

  public void sendMessage(String messageName, String messageBody) {
    // Modes 1 and 4 both reach only the first receiver. A name with no entry resolves to mode 3 in
    // getPostMode, so it is broadcast to an empty list.
    int postMode = getPostMode(messageName);
    switch (postMode) {
      case 1:
      case 4:
        unicast(messageName, messageBody);
        break;
      case 2:
        chain(messageName, messageBody);
        break;
      case 3:
        broadcast(messageName, messageBody);
        break;
      default:
        m_logger.error(new StringBuilder("无效的消息发送类型: ").append(postMode).toString());
    }
  }

  private void addFunc(String messageName, String messageFunc) {
    // Rows with an empty message or receiver name are skipped. A receiver name without a '.' is
    // dropped because getFunc returns null for it.
    if ((messageName == null) || (messageFunc == null) || (messageName.length() == 0) || (messageFunc.length() == 0)) {
      return;
    }
    String[] func = getFunc(messageFunc);
    if (func != null) {
      List list = createList(messageName);
      list.add(func);
    }
  }

  private void addPostMode(String messageName, int postMode) {
    if ((messageName == null) || (messageName.length() == 0))
      return;
    Integer mode = (Integer)this.m_messagePostMode.get(messageName);
    // Later rows for a known message cannot change its mode. A first value outside 1 to 4 is
    // stored as 3.
    if (mode == null)
      if ((postMode >= 1) && (postMode <= 4))
        this.m_messagePostMode.put(messageName, new Integer(postMode));
      else
        this.m_messagePostMode.put(messageName, new Integer(3));
  }

  private void broadcast(String messageName, String messageBody) {
    List list = getFuncList(messageName);
    Object[] args = { messageName, messageBody };
    // Every receiver gets the same {messageName, messageBody} arguments; a failing one is logged
    // and the loop goes on.
    for (int i = 0; i < list.size(); i++) {
      String[] func = (String[])list.get(i);
      try {
        BeanTool.invokeMethod(func[0], func[1], args);
      } catch (Exception e) {
        m_logger.error(e);
      }
    }
  }

  private String call(String messageName, String messageBody) {
    List list = getFuncList(messageName);
    Object[] args = { messageName, messageBody };
    String ret = "";
    if (!list.isEmpty()) {
      String[] func = (String[])list.get(0);
      try {
        Object result = BeanTool.invokeMethod(func[0], func[1], args);
        if ((result instanceof String))
          ret = (String)result;
      } catch (Exception e) {
        m_logger.error(e);
      }
    }

    return ret;
  }

  private void chain(String messageName, String messageBody) {
    List list = getFuncList(messageName);
    Object[] args = { messageName, messageBody };
    for (int i = 0; i < list.size(); i++) {
      String[] func = (String[])list.get(i);
      try {
        Object result = BeanTool.invokeMethod(func[0], func[1], args);
        // A receiver returning false stops the chain
        if (((result instanceof Boolean)) && (!((Boolean)result).booleanValue()))
          return;
      } catch (Exception e) {
        // An exception does not stop the chain. Only a Boolean false does, and any other result
        // moves on to the next receiver.
        m_logger.error(e);
      }
    }
  }

  /**
   * Callers must hold the map lock, as loadConfiguration does. The list is created and registered
   * the first time a name appears.
   */
  private List createList(String messageName) {
    List list = (List)this.m_messageMap.get(messageName);
    if (list == null) {
      list = new ArrayList();
      this.m_messageMap.put(messageName, list);
    }
    return list;
  }

  // Splits "package.Class.method" at the last '.' into { class name, method name }
  private String[] getFunc(String funcname) {
    // For example, "a.b.Handler.onMsg" gives {"a.b.Handler", "onMsg"}.
    int pos = funcname.lastIndexOf(46);
    String[] func = null;
    if (-1 != pos) {
      String className = funcname.substring(0, pos);
      String methodName = funcname.substring(pos + 1);
      func = new String[2];
      func[0] = className;
      func[1] = methodName;
    }
    return func;
  }

  private List getFuncList(String messageName) {
    List list;
    synchronized (this.m_messageMap) {
      list = (List)this.m_messageMap.get(messageName);
    }
    // Unknown names get a fresh empty list that is not stored, so dispatch to them invokes
    // nothing.
    if (list == null) {
      list = new ArrayList();
    }
    return list;
  }

  private int getPostMode(String messageName) {
    synchronized (this.m_messagePostMode) {
      Integer mode = (Integer)this.m_messagePostMode.get(messageName);
      int postMode = mode != null ? mode.intValue() : 0;
      if ((postMode < 1) || (postMode > 4)) {
        postMode = 3;
      }
      return postMode;
    }
  }

  private void unicast(String messageName, String messageBody) {
    List list = getFuncList(messageName);
    if (!list.isEmpty()) {
      String[] func = (String[])list.get(0);
      try {
        BeanTool.invokeMethod(func[0], func[1], new Object[] { messageName, messageBody });
      } catch (Exception e) {
        m_logger.error(e);
      }
    }
  }
}
