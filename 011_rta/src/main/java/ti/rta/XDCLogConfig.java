/*
 * Presents a DiagConfig as an ILogConfig keyed by level names. Static tables, filled once by the
 * static initializer, translate a level name to its diag index and convert between diag values and
 * ILogConfig.Status. Getters and setters pass through these tables to the wrapped DiagConfig,
 * which toDiagConfig returns unchanged so edits can be sent to the target.
 */
package ti.rta;

import com.ti.dvt.rta.interfaces.ILogConfig;

import java.util.BitSet;
import java.util.HashMap;

import xdc.rta.DiagConfig;

public class XDCLogConfig implements ILogConfig
{
    static HashMap<String,Integer> levelsToInt = new HashMap<String,Integer>();
    static HashMap<Integer,ILogConfig.Status> intToStat = new HashMap<Integer,ILogConfig.Status>();
    static HashMap<ILogConfig.Status,Integer> statToInt = new HashMap<ILogConfig.Status,Integer>();
    /**
     * Listed with the User levels first, an order unlike the index order: "Entry" is index 0 and
     * "User1" index 8, and indices 5 to 7 have no name. The same array is returned by
     * XDCMetaData.getLogLevels.
     */
    static String[] levels = new String[]{"User1","User2","User3","User4","User5","User6","User7","User8",
        "Entry","Exit","Lifecycle","Internal","Assert"};
    DiagConfig config;

    public XDCLogConfig(DiagConfig config)
    {
        this.config = config;
    }
    
    public ILogConfig.Status getLevelStatus(String level)
    {
        // A level name missing from the table gives null, and unboxing it throws
        // NullPointerException; a diag value other than 0 to 3 makes this return null.
        int i = levelsToInt.get(level);
        int s = config.getDiag(i);
        return intToStat.get(s);
    }

    public String[] getLogLevels()
    {
        // The shared static array itself is returned, so a caller that changes it changes it for
        // every instance.
        return levels;
    }

    public void setLevelStatus(String level, ILogConfig.Status status)
    {
        config.setDiag(levelsToInt.get(level), statToInt.get(status));
    }
    public void printConfig(){
        config.printDiags();
    }
    
    static{
        levelsToInt.put("Entry", 0);
        levelsToInt.put("Exit", 1);
        levelsToInt.put("Lifecycle", 2);
        levelsToInt.put("Internal", 3);
        levelsToInt.put("Assert",4);
        levelsToInt.put("User1", 8);
        levelsToInt.put("User2", 9);
        levelsToInt.put("User3", 10);
        levelsToInt.put("User4", 11);
        levelsToInt.put("User5", 12);
        levelsToInt.put("User6", 13);
        levelsToInt.put("User7", 14);
        levelsToInt.put("User8", 15);
        
        intToStat.put(0x0,ILogConfig.Status.ALWAYS_OFF);
        intToStat.put(0x1,ILogConfig.Status.ALWAYS_ON);
        intToStat.put(0x2,ILogConfig.Status.RUNTIME_OFF);
        intToStat.put(0x3,ILogConfig.Status.RUNTIME_ON);
        statToInt.put(ILogConfig.Status.ALWAYS_OFF,0x0);
        statToInt.put(ILogConfig.Status.ALWAYS_ON,0x1);
        statToInt.put(ILogConfig.Status.RUNTIME_OFF,0x2);
        statToInt.put(ILogConfig.Status.RUNTIME_ON,0x3);
    }

	@Override
	public BitSet toBitSet() {
		return config.toBitSet();
	}
	public DiagConfig toDiagConfig(){
		return config;
	}
}
