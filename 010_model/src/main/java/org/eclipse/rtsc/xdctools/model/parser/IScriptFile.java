package org.eclipse.rtsc.xdctools.model.parser;

/**
 * Interface to a configuration script file made up of script packets.
 */
public interface IScriptFile {

    /**
     * Returns the {@link IScriptPacket} corresponding to a statement.
     *
     * @param stmt  {@link Statement} resolving to one in packet
     * @return      {@link IScriptPacket} containing statement
     */
    public IScriptPacket findPacket(Statement stmt);

    /**
     * Removes a script packet from this script file.
     *
     * @param pkt  packet to remove.
     */
    public void removePacket(IScriptPacket pkt);

    /**
     * Searches for script param with the name specified by the id.
     *
     * @param id  param id
     * @return {@link IScriptNode} if id found, null otherwise
     */
    public IScriptNode getParam(String id);

}
