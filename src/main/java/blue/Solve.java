package blue;

/**
Interface that solvers implement.
*/
public interface Solve
{
    /**
    Set initial data for translation process to start.
    */
    public void dataAdd (float[] point, int left, int right);
    public void dataAdd3 (float[] xyz, int vx, int vy, int vz, int count);
    public void dataReset ();
    /** Start translation process running.
    @return <code>true</code> if successfully started
    */
    public boolean solve ();
}
