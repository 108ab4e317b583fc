/*
 * Processor item whose name is processorName followed by "Processor" and whose icon does not vary,
 * because b(int) returns the same iconIndex for every damage value.
 */
package com.belvelio.items;

import unnamed.tj;
import unnamed.up;

public class ItemProcessor extends up {
  private final String processorName;
  private final int iconIndex;

  public ItemProcessor(int id, String processorName, int iconIndex) {
    super(id);
    this.processorName = processorName;
    this.iconIndex = iconIndex;

    d(16);
    b(processorName + "Processor");
    a(tj.d);
    setTextureFile("/com/belvelio/textures/items.png");
    c(iconIndex);
  }

  @Override
  public int b(int damage) {
    return this.iconIndex;
  }
}
