package unnamed;

public class GridWalker extends Piece {
    public GridWalker() {
        this.state = 1;
        this.grid = new byte[2][3];
        this.offsetX = 4.0f;
        this.offsetY = -1.0f;
        this.grid[0][0] = 5;
        this.grid[0][1] = 5;
        this.grid[0][2] = 5;
        this.grid[1][2] = 5;
    }

    @Override // unnamed.Piece
    public void onRotate() {
        switch (this.rotation) {
            case 0:
                this.offsetX -= 1.0f;
                this.offsetY += 1.0f;
                return;
            case 1:
                this.offsetY -= 1.0f;
                return;
            case 2:
            default:
                return;
            case 3:
                while (0 == 0) {
                    this.offsetX += 1.0f;
                    return;
                }
        }
    }
}
