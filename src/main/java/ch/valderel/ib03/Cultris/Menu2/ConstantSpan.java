/*
 * A MenuAction whose run always returns 1, whatever the menu state.
 */
package ch.valderel.ib03.Cultris.Menu2;

class ConstantSpan
  implements MenuAction
{
  public int run()
  {
    return 1;
  }
}
