// Stand-in for Zendesk's anonymous identity.
package zendesk.core;

public class AnonymousIdentity {
}
