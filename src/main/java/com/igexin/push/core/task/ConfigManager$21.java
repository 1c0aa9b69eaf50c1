package com.igexin.push.core.task;

import com.igexin.push.task.DbTask;

/**
 * Deferred database task that stores the captured text through ConfigManager.saveValue when
 * executed.
 */
public final class ConfigManager$21 extends DbTask {
  final ConfigManager this$0;
  final boolean flag;
  /**
   * Passed through access$11100 before being saved.
   */
  final String text;

  public ConfigManager$21(ConfigManager outer, boolean flag, String text) {
    this$0 = outer;
    this.flag = flag;
    this.text = text;
  }
  
  @Override
  public final void execute() throws Exception {
    // The returned instance is unused, and the save goes through the static method using the
    // inherited db.
    ConfigManager.getInstance();
    // key 50 when the flag is set, 49 otherwise
    ConfigManager.saveValue(db, flag ? 50 : 49, ConfigManager.access$11100(text));
  }
}
