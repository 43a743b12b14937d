package org.eclipse.rtsc.xdctools.model.parser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.rtsc.xdctools.model.elements.IModelNode;

/**
 * Represents a collection of statements describing an
 * object. The object must be a singular entity, hence
 * assign and control sequences are considered to belong
 * to the same packet. Packets are used to persist changes
 * made by the user to script files.
 */
public interface IScriptPacket {


    /**
     * Indicates the {@link IScriptNode} is defined in the
     * {@link IScriptPacket}
     *
     * @param node  model node being requested
     * @return true if node is defined in this {@link IScriptPacket}.
     */
    public abstract boolean isNodeInPkt(IScriptNode node);

    /**
     * Returns the create {@link Statement}s in the packet that
     * contribute to the instantiation of an {@link IScriptNode}.
     *
     * @param node  model node being requested
     * @return {@link ArrayList} of {@link Statement}s
     */
    public ArrayList<Statement> getCreateDependencies(IScriptNode node);

    /**
     * Indicates if the script node is needed in the packet.
     *
     * @param obj  scriptnode being querried
     * @return true when the obj is needed in the packet
     */
    public boolean isInNode(IScriptNode obj);

    /**
     * Indicates if the model node defined in the packet.
     *
     * @param  obj script node being defined
     * @return true if is defined in the packet
     */
    public boolean isOutNode(IScriptNode obj);

    /**
     * Returns array of the script nodes that this packet depends upon.
     *
     * @return array of script nodes used by this packet
     */
    public IScriptNode[] getInNodes();

    /**
     * Returns array of the script nodes defined in this packet used
     * elsewhere.
     *
     * @return  array of script nodes defined by this packet
     */
    public IScriptNode[] getOutNodes();

    /**
     * Returns start script file line number of the packet.
     *
     * @return start line number
     */
    public abstract int getStart();

    /**
     * Sets the start script file line number of the packet.
     *
     * @param start line number
     */
    public abstract void setStart(int start);

    /**
     * Returns the length of the packet.
     *
     * @return length packet length (in lines)
     */
    public abstract int getLength();

    /**
     * Initializes the packet with a file offset.
     *
     * @param cfg    config file
     * @param start  starting file offset
     */
    public abstract void initialize(ConfigScriptFile cfg, int start);

    /**
     * Parses the script from the file and populates packet.
     */
    public abstract void parsePacketScript();

    /**
     * Prints out packet for debug.
     */
    public abstract void printPacket();

    /**
     * Determines whether the supplied line number is in this packet.
     *
     * @param lineNo   line number to check
     * @return true if statement is in packet
     */
    public abstract boolean isLineInPacket(int lineNo);

    /**
     * Removes a statement from a packet based on line number.
     *
     * @param lineNo  statement position
     */
    public abstract void removeStatement(int lineNo);

    /**
     * Finds statement by line number
     *
     * @param lineNo   line number of statement
     * @return statment corresponding to line number
     */
    public abstract Statement findStatement(int lineNo);

    /**
     * Gets the number of statements in this packet
     *
     * @return number of statements in this packet
     */
    public abstract int getStatementCount();

    /**
     * Adds a statement to the script packet.
     *
     * @param stmt   statement to add
     */
    public abstract void addStatement(Statement stmt);

    /**
     * Removes a statement from the script packet.
     *
     * @param stmt   statement to remove.
     */
    public abstract void removeStatement(Statement stmt);

    /**
     * Indicates if the statement is in the packet.
     *
     * @param stmt  script statement
     */
    public boolean containsStatement(Statement stmt);

    /**
     * Generates a script and updates the file.
     *
     * @param cfg   config script file
     * @param cfg_node root node for statements to add
     * @param op       operation defined by the node
     * @param type     type name of node
     * @param argv     argument(s) for script statement
     */
    public abstract void addScript(ConfigScriptFile cfg, IModelNode cfg_node,
            int op, String type, Object[] argv);

    public void updatePacket(List<String> argv, List<String> declarations,
            List<Integer> declLines);

    public abstract Statement[] getStatements();

    public abstract Integer[] getComments();

    public abstract Integer[] getScript();

    public abstract String genScriptLine(Statement stmt);

    public abstract String[] genPacketScript();

    public IScriptFile getScriptFile();
}
