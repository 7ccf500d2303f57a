/*
 * Builds a key-binding menu as a grid. Column 0 holds action labels and column 1 shows the bound
 * key names read from GameConfig. Rows 0 to 6 each wire an InputHandler for one key slot, and row
 * 7 flips GameConfig.fastRepeat on any horizontal move. After each change, refresh rewrites the
 * value labels and copies every configured key into Keyboard2, so GameConfig is the one shared
 * source for both the display and the live bindings.
 */
package ch.valderel.ib03.Cultris.Menu2;

import org.lwjgl.input.Keyboard;

import unnamed.GameConfig;
import unnamed.Keyboard2;
import unnamed.Localizer;
import unnamed.Textures;

public class KeyBindMenu
  extends Menu
{
  @Override
  void moveRight()
  {
    // Only row 7 reacts to a horizontal move. The null comparison is always true, so the flag
    // flips, refresh runs once, and the method returns before the trailing refresh.
    switch (this.row)
    {
    case 7: 
      boolean flag = GameConfig.fastRepeat;
      if (null == null)
      {
        GameConfig.fastRepeat = (!flag);
        refresh();
        return;
      }
      break;
    }
    // Other rows still get a refresh, so the labels and Keyboard2 stay in step even when nothing
    // changed.
    refresh();
  }
  
  @Override
  void moveLeft()
  {
    // Mirrors moveRight: because the setting has only two states, left and right both just flip
    // it, e.g. true becomes false either way.
    switch (this.row)
    {
    case 7: 
      boolean flag = GameConfig.fastRepeat;
      if (null == null)
      {
        GameConfig.fastRepeat = (!flag);
        refresh();
        return;
      }
      break;
    }
    refresh();
  }
  
  // Refreshes the key labels and pushes the configured keys to the input bindings
  void refresh()
  {
    // Rows 0 to 6 show LWJGL key names for the configured key codes; row 7 shows one of two
    // translated strings, chosen by fastRepeat.
    this.cells[0][1].setLabel(Keyboard.getKeyName(GameConfig.leftKey));
    this.cells[1][1].setLabel(Keyboard.getKeyName(GameConfig.rightKey));
    this.cells[2][1].setLabel(Keyboard.getKeyName(GameConfig.softDropKey));
    this.cells[3][1].setLabel(Keyboard.getKeyName(GameConfig.rotateBackKey));
    this.cells[4][1].setLabel(Keyboard.getKeyName(GameConfig.rotateKey));
    this.cells[5][1].setLabel(Keyboard.getKeyName(GameConfig.hardDropKey));
    this.cells[6][1].setLabel(Keyboard.getKeyName(GameConfig.chatKey));
    this.cells[7][1].setLabel(GameConfig.fastRepeat ? Localizer.translate("") : Localizer.translate(""));
    // The setters do not match the config names: softDropKey goes to setUpKey, rotateBackKey to
    // setConfirmKey and chatKey to setLastKey, so this pairing must be kept when either side
    // changes.
    Keyboard2.setLeftKey(GameConfig.leftKey);
    Keyboard2.setRotateKey(GameConfig.rotateKey);
    Keyboard2.setUpKey(GameConfig.softDropKey);
    Keyboard2.setConfirmKey(GameConfig.rotateBackKey);
    Keyboard2.setLastKey(GameConfig.chatKey);
    Keyboard2.setDropKey(GameConfig.hardDropKey);
    Keyboard2.setRightKey(GameConfig.rightKey);
    // getLastKey is read after setLastKey above, so the logged name is the chatKey just applied.
    Textures.addLogLine(Localizer.translate("") + Keyboard.getKeyName(Keyboard2.getLastKey()) + Localizer.translate(""));
  }
  
  @Override
  void moveUp()
  {
    // Rows 8 and 9 have no value cell, hence the null checks. The old row's value cell is
    // deselected before super changes the row, and the new row's cell is selected after.
    if (this.cells[this.row][1] != null) {
      this.cells[this.row][1].deselect();
    }
    super.moveUp();
    if (this.cells[this.row][1] != null) {
      this.cells[this.row][1].select();
    }
  }
  
  @Override
  int back()
  {
    return 2;
  }
  
  KeyBindMenu()
  {
    // Ten rows by four columns, but only columns 0 and 1 are filled, and row 8 stays empty.
    this.cells = new Cell[10][4];
    this.row = 0;
    this.column = 0;
    // Row 0 passes LABEL_EDGE in the first state slot where rows 1 to 6 pass LABEL_NEXT; the value
    // cells below follow the same pattern with VALUE_EDGE.
    this.cells[0][0] = new Cell(Localizer.translate(""), State.LABEL_EDGE, State.LABEL_NEXT, State.LABEL_EDGE);
    this.cells[1][0] = new Cell(Localizer.translate(""), State.LABEL_NEXT, State.LABEL_NEXT, State.LABEL_EDGE);
    this.cells[2][0] = new Cell(Localizer.translate(""), State.LABEL_NEXT, State.LABEL_NEXT, State.LABEL_EDGE);
    this.cells[3][0] = new Cell(Localizer.translate(""), State.LABEL_NEXT, State.LABEL_NEXT, State.LABEL_EDGE);
    this.cells[4][0] = new Cell(Localizer.translate(""), State.LABEL_NEXT, State.LABEL_NEXT, State.LABEL_EDGE);
    this.cells[5][0] = new Cell(Localizer.translate(""), State.LABEL_NEXT, State.LABEL_NEXT, State.LABEL_EDGE);
    this.cells[6][0] = new Cell(Localizer.translate(""), State.LABEL_NEXT, State.LABEL_NEXT, State.LABEL_EDGE);
    PageAction fixedIndex = new PageAction(6);
    // Rows 7 and 9 get a PageAction or a SettingOption instead of an InputHandler, with null as
    // the last argument.
    this.cells[7][0] = new Cell(Localizer.translate(""), State.LABEL_NEXT, fixedIndex, null);
    this.cells[9][0] = new Cell(Localizer.translate(""), State.LABEL_NEXT, new SettingOption(SettingOption.SettingTypes.KEY_BINDINGS, 6, this), null);
    this.cells[0][1] = new Cell(Keyboard.getKeyName(GameConfig.leftKey), State.VALUE_EDGE, State.VALUE_NEXT, State.VALUE_EDGE);
    this.cells[1][1] = new Cell(Keyboard.getKeyName(GameConfig.rightKey), State.VALUE_NEXT, State.VALUE_NEXT, State.VALUE_EDGE);
    this.cells[2][1] = new Cell(Keyboard.getKeyName(GameConfig.softDropKey), State.VALUE_NEXT, State.VALUE_NEXT, State.VALUE_EDGE);
    this.cells[3][1] = new Cell(Keyboard.getKeyName(GameConfig.rotateBackKey), State.VALUE_NEXT, State.VALUE_NEXT, State.VALUE_EDGE);
    this.cells[4][1] = new Cell(Keyboard.getKeyName(GameConfig.rotateKey), State.VALUE_NEXT, State.VALUE_NEXT, State.VALUE_EDGE);
    this.cells[5][1] = new Cell(Keyboard.getKeyName(GameConfig.hardDropKey), State.VALUE_NEXT, State.VALUE_NEXT, State.VALUE_EDGE);
    this.cells[6][1] = new Cell(Keyboard.getKeyName(GameConfig.chatKey), State.VALUE_NEXT, State.VALUE_NEXT, State.VALUE_EDGE);
    this.cells[7][1] = new Cell(GameConfig.fastRepeat ? Localizer.translate("") : Localizer.translate(""), State.VALUE_NEXT, State.VALUE_NEXT, State.VALUE_EDGE);
    // For each row n from 0 to 6, an InputHandler of type KEYn is tied to that row's label and
    // value cells. An ActionCommand on the label then targets the value cell in State.BINDING.
    InputHandler inputHandler = new InputHandler(InputHandler.InputTypes.KEY0, this, this.cells[0][0], this.cells[0][1]);
    this.cells[0][0].setValueSource(new ActionCommand(this.cells[0][0], inputHandler, 6, this.cells[0][1], State.BINDING));
    InputHandler inputHandler2 = new InputHandler(InputHandler.InputTypes.KEY1, this, this.cells[1][0], this.cells[1][1]);
    this.cells[1][0].setValueSource(new ActionCommand(this.cells[1][0], inputHandler2, 6, this.cells[1][1], State.BINDING));
    InputHandler inputHandler3 = new InputHandler(InputHandler.InputTypes.KEY2, this, this.cells[2][0], this.cells[2][1]);
    this.cells[2][0].setValueSource(new ActionCommand(this.cells[2][0], inputHandler3, 6, this.cells[2][1], State.BINDING));
    InputHandler inputHandler4 = new InputHandler(InputHandler.InputTypes.KEY3, this, this.cells[3][0], this.cells[3][1]);
    this.cells[3][0].setValueSource(new ActionCommand(this.cells[3][0], inputHandler4, 6, this.cells[3][1], State.BINDING));
    InputHandler inputHandler5 = new InputHandler(InputHandler.InputTypes.KEY4, this, this.cells[4][0], this.cells[4][1]);
    this.cells[4][0].setValueSource(new ActionCommand(this.cells[4][0], inputHandler5, 6, this.cells[4][1], State.BINDING));
    InputHandler inputHandler6 = new InputHandler(InputHandler.InputTypes.KEY5, this, this.cells[5][0], this.cells[5][1]);
    this.cells[5][0].setValueSource(new ActionCommand(this.cells[5][0], inputHandler6, 6, this.cells[5][1], State.BINDING));
    InputHandler inputHandler7 = new InputHandler(InputHandler.InputTypes.KEY6, this, this.cells[6][0], this.cells[6][1]);
    this.cells[6][0].setValueSource(new ActionCommand(this.cells[6][0], inputHandler7, 6, this.cells[6][1], State.BINDING));
    // Applies the current GameConfig keys to Keyboard2 as soon as the menu is built, not only
    // after edits.
    refresh();
  }
  
  @Override
  void moveDown()
  {
    if (this.cells[this.row][1] != null) {
      this.cells[this.row][1].deselect();
    }
    super.moveDown();
    if (this.cells[this.row][1] != null) {
      this.cells[this.row][1].select();
    }
  }
}
