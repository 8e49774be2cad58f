package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.HashMap;
import java.util.List;

/**
 * This class is meant to be a singleton access point to all contexts and data related to a session.
 * Use the {@link #getInstance()} to retrieve the current instance of this object.
 *
 */
public class ContextProvider {

    /**
     * Created eagerly, so every caller in the process shares this one session state.
     */
    private static final ContextProvider instance = new ContextProvider();

    /**
     * Only one organization is held. Lookups by any other organization ID return null.
     */
    private IPEOrganization organization;
    /**
     * These maps are keyed by the objects the find methods return, not by IDs. Lists are always
     * reached through the stored organization, user and patient.
     */
    private HashMap<IPEOrganization, List<IPEUser>> usersByOrganization = new HashMap<>();
    private HashMap<IPEUser, List<IPEPatient>> patientsByUser = new HashMap<>();
    private HashMap<IPEPatient, List<IPEEncounter>> encountersByPatient = new HashMap<>();

    /**
     * Singleton method to retrieve the current instance of this framework.
     * @return the single instance of this object.
     */
    public static ContextProvider getInstance() {
        return instance;
    }

    private ContextProvider() {

    }

    /**
     * Retrieve the {@link OrganizationContext} for the currently set organization;
     * @return Organization context for the current organization
     */
    public OrganizationContext getOrganizationContext() {
        if (organization != null) {
            // A new context holding only the ID is built on each call. It returns null until
            // setOrganization is given a non-null value.
            return new OrganizationContext(organization.getId());
        } else {
            return null;
        }
    }

    /**
     * Retrieve the {@link UserContext} for the supplied organization and user
     * @param organization The organization
     * @param user The user
     * @return The user context
     */
    public UserContext getUserContext(IPEOrganization organization, IPEUser user) {
        if (organization == null || user == null) {
            return null;
        }
        // Arguments are used only for their IDs. The returned context is built from the stored
        // objects, so it needs the organization and user to already be set here.
        IPEOrganization localOrganization = findOrganization(organization.getId());
        if (localOrganization != null) {
            IPEUser localUser = findUser(localOrganization.getId(), user.getId());
            if (localUser == null) {
                return null;
            }
            return new UserContext(localOrganization.getId(), localUser.getId());
        } else {
            return null;
        }
    }

    /**
     * Retrieve the {@link PatientContext} for the supplied organization, user, and patient.
     * @param organization The organization
     * @param user The user
     * @param patient The patient
     * @return The patient context
     */
    public PatientContext getPatientContext(IPEOrganization organization, IPEUser user, IPEPatient patient) {
        if (organization == null || user == null || patient == null) {
            return null;
        }
        IPEOrganization localOrganization = findOrganization(organization.getId());
        if (localOrganization != null) {
            IPEUser localUser = findUser(localOrganization.getId(), user.getId());
            if (localUser != null) {
                IPEPatient localPatient = findPatient(localOrganization.getId(), localUser.getId(), patient.getId());
                if (localPatient != null) {
                    return new PatientContext(localOrganization.getId(), localUser.getId(), localPatient.getId());
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Retrieve the {@link BedsideContext} for the provided organization, user, patient, and encounter.
     * @param organization The organization
     * @param user The user
     * @param patient The patient
     * @param encounter The encounter
     * @return The bedside context
     */
    public BedsideContext getBedsideContext(IPEOrganization organization, IPEUser user, IPEPatient patient, IPEEncounter encounter) {
        if (organization == null || user == null || patient == null || encounter == null) {
            return null;
        }
        return getBedsideContextByEncounterId(organization, user, patient, encounter.getCsn());
    }

    /**
     * Retrieve the {@link BedsideContext} for the provided organization, user, patient, and encounter.
     * @param organization The organization
     * @param user The user
     * @param patient The patient
     * @param encounterId The encounter ID
     * @return The bedside context
     */
    public BedsideContext getBedsideContextByEncounterId(IPEOrganization organization, IPEUser user, IPEPatient patient, String encounterId) {
        // Unlike getBedsideContext, this does not check for null. organization, user and patient
        // must be non-null or getId() throws.
        IPEOrganization localOrganization = findOrganization(organization.getId());
        if (localOrganization != null) {
            IPEUser localUser = findUser(localOrganization.getId(), user.getId());
            if (localUser != null) {
                IPEPatient localPatient = findPatient(localOrganization.getId(), localUser.getId(), patient.getId());
                if (localPatient != null) {
                    IPEEncounter localEncounter = findEncounter(localOrganization.getId(), localUser.getId(), localPatient.getId(), encounterId);
                    if (localEncounter != null) {
                        return new BedsideContext(localOrganization.getId(), localUser.getId(), localPatient.getId(), localEncounter.getCsn());
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Sets the {@link IPEOrganization} in the {@link ContextProvider}.
     * @param organization The organization to use.
     */
    public void setOrganization(IPEOrganization organization) {
        // The stored user, patient and encounter lists are kept. Use clear() to drop them.
        this.organization = organization;
    }

    /**
     * Sets the list of {@link IPEUser} in the {@link ContextProvider}.
     * @param org The organization attached to the users
     * @param users The users
     */
    public void setUsers(IPEOrganization org, List<IPEUser> users) {
        if (org == null) {
            return;
        }
        // Ignored unless org has the current organization's ID. A null list removes any existing
        // entry.
        IPEOrganization organization = findOrganization(org.getId());
        if (organization != null) {
            if (usersByOrganization.containsKey(organization)) {
                usersByOrganization.remove(organization);
            }
            if (users != null) {
                // The list is stored as given, so later changes by the caller show up in lookups.
                usersByOrganization.put(organization, users);
            }
        }
    }

    /**
     * Sets the list of {@link IPEPatient} in the {@link ContextProvider}.
     * @param org The organization attached to the patients and user
     * @param u The user attached to the patients
     * @param patients The patients
     */
    public void setPatients(IPEOrganization org, IPEUser u, List<IPEPatient> patients) {
        if (org == null || u == null) {
            return;
        }
        IPEOrganization organization = findOrganization(org.getId());
        if (organization != null) {
            // Patients are stored only under a user already registered with setUsers for the
            // current organization.
            IPEUser user = findUser(org.getId(), u.getId());
            if (user != null) {
                if (patientsByUser.containsKey(user)) {
                    patientsByUser.remove(user);
                }
                if (patients != null) {
                    patientsByUser.put(user, patients);
                }
            }
        }
    }

    /**
     * Sets the list of {@link IPEEncounter} in the {@link ContextProvider}.
     * @param org The organization used for the patient, user, and encounter
     * @param u The user used for the patient and encounter
     * @param p The patient used for the encounters
     * @param encounters The encounters
     */
    public void setEncounters(IPEOrganization org, IPEUser u, IPEPatient p, List<IPEEncounter> encounters) {
        if (org == null || u == null || p == null) {
            return;
        }
        IPEOrganization organization = findOrganization(org.getId());
        if (organization == null) {
            return;
        }
        IPEUser user = findUser(org.getId(), u.getId());
        if (user == null) {
            return;
        }
        // Encounters are stored only under a patient already registered with setPatients for this
        // user.
        IPEPatient patient = findPatient(org.getId(), u.getId(), p.getId());
        if (patient != null) {
            if (encountersByPatient.containsKey(patient)) {
                encountersByPatient.remove(patient);
            }
            if (encounters != null) {
                encountersByPatient.put(patient, encounters);
            }
        }
    }

    /**
     * Clear the data from this {@link ContextProvider}.
     */
    public void clear() {
        // Drops the organization and every list, so all contexts resolve to null afterwards.
        organization = null;
        usersByOrganization.clear();
        patientsByUser.clear();
        encountersByPatient.clear();
    }

    /* PACKAGE */

    IPEOrganization findOrganization(String organizationId) {
        // Matches only the current organization, by ID.
        if (organization != null && StringUtils.equalsNullSafe(organizationId, organization.getId())) {
            return organization;
        } else {
            return null;
        }
    }

    IPEUser findUser(String organizationId, String userId) {
        IPEOrganization organization = findOrganization(organizationId);
        if (organization == null || userId == null) {
            return null;
        }
        if (!usersByOrganization.containsKey(organization) || usersByOrganization.get(organization) == null) {
            return null;
        }
        // Linear scan. With duplicate IDs, the first user in the list wins.
        for (IPEUser user : usersByOrganization.get(organization)) {
            if (StringUtils.equalsNullSafe(user.getId(), userId)) {
                return user;
            }
        }
        return null;
    }

    List<IPEPatient> getPatients(IPEOrganization org, IPEUser u) {
        if (org == null || u == null) {
            return null;
        }
        IPEOrganization organization = findOrganization(org.getId());
        if (organization != null) {
            IPEUser user = findUser(organization.getId(), u.getId());
            if (user != null) {
                return patientsByUser.get(user);
            }
        }
        return null;
    }

    IPEPatient findPatient(String organizationId, String userId, String patientId) {
        // Organization and user are resolved again from their IDs. A missing level at any point
        // yields null.
        List<IPEPatient> availablePatients = getPatients(findOrganization(organizationId), findUser(organizationId, userId));
        if (availablePatients != null) {
            for (IPEPatient patient : availablePatients) {
                if (StringUtils.equalsNullSafe(patient.getId(), patientId)) {
                    return patient;
                }
            }
        }
        return null;
    }

    List<IPEEncounter> getEncounters(IPEOrganization org, IPEUser u , IPEPatient p) {
        if (org == null || u == null || p == null) {
            return null;
        }
        IPEOrganization organization = findOrganization(org.getId());
        if (organization != null) {
            IPEUser user = findUser(organization.getId(), u.getId());
            if (user != null) {
                IPEPatient patient = findPatient(organization.getId(), u.getId(), p.getId());
                if (patient != null) {
                    return encountersByPatient.get(patient);
                }
            }
        }
        return null;
    }

    IPEEncounter findEncounter(String organizationId, String userId, String patientId, String encounterId) {
        // Each level is resolved from its ID, so the encounter is found only if the organization,
        // user and patient are all still registered.
        List<IPEEncounter> encounters = getEncounters(findOrganization(organizationId), findUser(organizationId, userId), findPatient(organizationId, userId, patientId));
        if (encounters != null) {
            for (IPEEncounter encounter : encounters) {
                if (StringUtils.equalsNullSafe(encounter.getCsn(), encounterId)) {
                    return encounter;
                }
            }
        }
        return null;
    }
}
