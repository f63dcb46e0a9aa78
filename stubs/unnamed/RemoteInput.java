// Stand-in for androidx's RemoteInput, which no registry here serves. The service hands none to
// its actions, so it holds nothing.
package unnamed;

public final class RemoteInput {
}
