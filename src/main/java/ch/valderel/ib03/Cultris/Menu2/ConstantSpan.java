package ch.valderel.ib03.Cultris.Menu2;

class ConstantSpan
  implements IndexSource
{
  public int getSpan()
  {
    return 1;
  }
}
