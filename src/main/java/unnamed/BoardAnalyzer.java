/*
 * Scores falling-block board positions and chooses where to place the current piece, looking one
 * piece ahead. findBestMove tries each rotation and column, drops the piece onto a board copy
 * through computeDrop and placePiece, clears full rows, then tries every placement of the next
 * piece and rates each pair with evaluate. Boards are indexed [row][column] with row 0 at the top
 * and 0 for an empty cell. A piece's speed is its column and its delay is its row, and both are
 * changed in place.
 */
package unnamed;

public class BoardAnalyzer {
    
    public static int countHoles(byte[][] board) {
        int holes = 0;
        // Adds the row index, not a count, of each empty cell below a column's topmost filled
        // cell, so an empty cell at row 25 adds 25; empty columns add nothing.
        for (int col = 0; col < board[0].length; col++) {
            int top = board.length;
            for (int row = board.length - 1; row >= 0; row--)
                if (board[row][col] != 0)
                    top = row;
            for (int row = top + 1; row < board.length; row++)
                if (board[row][col] == 0) holes += row;
        }
        
        return holes;
    }
    
    // round negative numbers the right way
    private static int round(float n) {
        // Truncation moves negatives toward zero, hence the minus one: -1.0f becomes -0.5f,
        // truncates to 0 and returns -1.
        n += 0.5f;
        if (n >= 0f) return (int) n;
        return ((int) n) - 1;
    }
    
    public static int clearLines(byte[][] board) {
        int lines = 0;

        outer:
        for (int row = 0; row < board.length; row++) {
            boolean isLine = true;
            for (int col = 0; col < board[row].length; col++)
                if (board[row][col] == 0)
                    isLine = false;
                    
            if (!isLine) continue outer;
                
            for (int col = 0; col < board[0].length; col++) {
                for (int i = row; i > 0; i--)
                    board[i][col] = board[i-1][col];
                board[0][col] = 0;
            }
            
            lines++;
        }
        
        return lines;
    }
    
    private static int columnHeight(byte data[][], int col) {
        // Counts from the bottom of a 26-row board, so a topmost filled cell at row 20 gives a
        // height of 6.
        for (int row = 0; row < 6+18+2; row++)
            if (data[row][col] != 0)
                return 6+18+2 - row;
                
        return 0;
    }
    
    
    private static byte[][] placePiece(byte[][] board, Piece p) {
        // deep copy
        byte[][] data = new byte[board.length][board[0].length];
        for (int i = 0; i < data.length; i++)
            for (int j = 0; j < data[0].length; j++)
                data[i][j] = board[i][j];
        
        p.delay = computeDrop(p, data);
        for (int row = 0; row < p.shape.length; row++) {
            if (row + round(p.delay) < 0) continue;
            for (int col = 0; col < p.shape[0].length; col++) {
                if (p.shape[row][col] == 0) continue;
                data[(byte) p.delay + row][(byte) p.speed + col]
                    = p.shape[row][col];
            }
        }
        // Leaves delay at 2 minus the shape height, e.g. 1 for a one-row shape, and later fits
        // checks start from that row.
        p.delay = 2 - p.shape.length;
        return data;
    }

    private static boolean fits(byte[][] shape, float x, float y, byte[][] board) {
        // Shape rows above the board (negative index) are allowed, while the edges are fixed at 10
        // columns and 26 rows whatever the array size.
        int fx = round(x), fy = round(y);
        if (fx < 0) return false;

        if (fx + shape[0].length > 10) return false;
        if (fy + shape.length > 26) return false;

        for (int col = 0; col < shape[0].length; col++)
            for (int row = 0; row < shape.length; row++) {
                if (row + fy < 0) continue;
                if (shape[row][col] == 0) continue;
                    if (board[row + fy][col + fx] != 0) return false;
            }
        return true;
    }

    public static double averageHeight(byte[][] board) {
    int sum = 0, total = 0;
        for (int row = 0; row < board.length; row++)
            for (int col = 0; col < board[row].length; col++)
                if (board[row][col] != 0) {
                    sum += row;
                    total += 1;
                }

        if (total == 0) return 0;
        // Larger means lower on the board: cells at rows 24 and 25 give 24.5.
        return sum / (double) total;
    }
    
    public static int bumpiness(byte data[][]) {
        int bump = 0, lastHeight = data.length;
        
        for (int row = data.length - 1; row >= 0; row--)
            if (data[row][0] != 0)
                lastHeight = row;
                
        for (int col = 1; col < data[0].length; col++) {
            int height = data.length;
            for (int row = data.length - 1; row >= 0; row--)
                if (data[row][col] != 0)
                    height = row;
                    
            int diff = Math.abs(lastHeight - height);
            // Steps of 0 or 1 between neighbouring column tops cost nothing; a step of 3 adds
            // (3-1)^2 = 4.
            diff = Math.max(1, diff);
            diff = diff - 1;
            bump += diff * diff;
            
            lastHeight = height;
        }
        
        return bump;
    }
    
    private static int computeDrop(Piece p, byte[][] board) {
        float y = p.delay;
        while (fits(p.shape, p.speed, y + 1, board))
            y += 1;
        return (int) y;
    }
    
    public static double evaluate(byte data[][], int lines,
        byte[][] original) {
        double score;
        // original is the board after both pieces; clearLines empties its full rows before heights
        // are read, and each such row is worth half a row cleared by the first piece.
        score = lines + clearLines(original) * 0.5;
    
        int height = 0;
    
        int total = 0, holes = 0;
        int derivative = 0;
        int[] heights = new int[10];
        
        for(int col = 0; col < 10; col++) {
            int h = columnHeight(original, col);
            heights[col] = h;
            int oldH = columnHeight(data, col);
            if(oldH > height)
                 height = oldH;
            total += h;
            
            // height is a running maximum over the first-piece board, so once any column passes 16
            // the penalty stays.
            if(height > 10+6)
                derivative = 8000;
            
            int depth = 0;
            boolean isOpen = true;
            
            // Empty cells 1 to 5 rows below the column top add their depth (3 rows down adds 3);
            // deeper cells are ignored.
            for (int row = 6+18+2 - h; row < 6+18+2; row++) {
                if (original[row][col] == 0 && isOpen) holes += depth;
                isOpen = depth <= 4;
                if(isOpen)
                    depth += 1;
            }
        }
        
        double smoothness = 0;
        for(int col = 1; col < heights.length - 1; col++) {
            // Multiplication binds first, so with neighbour steps a and b this adds a + a*b + b:
            // heights 2, 5, 3 add 3 + 6 + 2 = 11.
            smoothness += Math.abs(heights[col - 1] - heights[col]) + Math.abs(heights[col + 1] - heights[col]) * Math.abs(heights[col - 1] - heights[col]) + Math.abs(heights[col + 1] - heights[col]);    
        }
        
        // An edge column lower than its neighbour costs five per unit: a height of 2 beside 5 adds
        // 15.
        if(heights[0] - heights[1] < 0)
            smoothness += (heights[0]-heights[1]) * -5;
            
        if(heights[heights.length - 1] - heights[heights.length - 2] < 0)
            smoothness += (heights[heights.length - 1] - heights[heights.length - 2]) * -5;
            
        score = 3 * score - 8 * total - 0.9 * holes - 2 * derivative - 0.8 * smoothness;
        return score;
    }

    public static Piece findBestMove(byte[][] original, Piece p, Piece next) {
        Piece bestP = p.copy();
        double bestScore = Double.NEGATIVE_INFINITY;
        
        for (int rotation = 0; rotation < 4; rotation++) {
            // A width-4 shape on 10 columns tries columns 0 to 6.
            for (int pos = 0; pos < original[0].length - (p.shape[0].length - 1); pos++) {
                if (!fits(p.shape, pos, p.delay, original)) continue;
                p.speed = (float) pos;

                byte[][] data = placePiece(original, p);
                int lines = clearLines(data);
                // evaluate combination of two blocks
                for (int rotation2 = 0; rotation2 < 4; rotation2++) {
                    for (int pos2 = 0; pos2 < data[0].length - (next.shape[0].length - 1); pos2++) {
                        if (!fits(next.shape, pos2, next.delay, data)) continue;
                        next.speed = (float) pos2;
                        double score;
                        
                        // Only the first piece's placement is kept, and each one is scored by its
                        // best follow-up.
                        score = evaluate(data, lines, placePiece(data, next));
                        
                        if (score > bestScore) {
                            bestScore = score;
                            bestP = p.copy();
                        }
                    }
                    next.rotate();
                }
            }
            p.rotate();
        }
        
        return bestP;
    }
    
}
