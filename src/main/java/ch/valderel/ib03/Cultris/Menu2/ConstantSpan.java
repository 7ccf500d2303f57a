package ch.valderel.ib03.Cultris.Menu2;

class ConstantSpan
  implements Spanned
{
  public int readIndex()
  {
    return 1;
  }
}
